package com.dorvitec.business

import com.dorvitec.business.config.SettingId
import com.dorvitec.business.net.okhttp.HttpClientCallback
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utility
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * With the hidden scheme and separators empty, the request's URL is the path the caller gives, so a test passes the
 * loopback URL whole; without a token, since a token goes into a header named by a hidden string (OkHttp refuses "").
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class HttpTest {
    private val server = MockWebServer()
    private var code = 0
    private var answer: String? = null
    private var error: Exception? = null
    private val callback = object : HttpClientCallback<Any>() {
        override fun onResponse(responseCode: Int, responseData: String?) {
            code = responseCode
            answer = responseData
        }

        override fun onError(e: Exception) {
            error = e
        }
    }

    @Before
    fun noToken() {
        awaitMain { wwkk.initStatus() == wwkk.WKBaseInitStatus.SUCCESS }
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null)
        (RuntimeEnvironment.getApplication() as TestApp).config.serverAddress = ""
    }

    @Test
    fun postAndGetReachTheServerWithTheCommonParameters() {
        server.enqueue(MockResponse().setBody("{\"rank\":3}"))
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        wwkk.http().post(server.url("/post").toString(), mapOf("k" to "v"), callback)
        awaitMain { code != 0 }
        val post = server.takeRequest()
        assertEquals("POST", post.method)
        val body = post.body.readUtf8()
        assertTrue(body, "\"k\":\"v\"" in body && Utility.getLocale(RuntimeEnvironment.getApplication()) in body)
        assertEquals(200, code)
        assertEquals("{\"rank\":3}", answer)

        code = 0
        wwkk.http().get(server.url("/get").toString(), mapOf("q" to 1), callback)
        awaitMain { code != 0 }
        assertTrue(server.takeRequest().path!!.startsWith("/get"))
        assertEquals(404, code)
        assertNull(answer)
        server.shutdown()
    }

    @Test
    fun anUnreachableServerGivesTheError() {
        server.start()
        val url = server.url("/post").toString()
        server.shutdown()
        wwkk.http().post(url, emptyMap(), callback)
        awaitMain { error != null }
    }
}
