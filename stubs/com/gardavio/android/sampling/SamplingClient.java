// Stand-in for the maker's creative-sampling library (com.gardavio.android.sampling), which no registry serves.
// It draws each sample against its id's ratio; a drawn sample is not uploaded but written to the log under the
// tag "SamplingClient", with the server it would go to. The listener hears each sample sent or discarded.
package com.gardavio.android.sampling;

import android.content.Context;
import android.util.Log;

import com.gardavio.android.sampling.api.ISamplingClient;
import com.gardavio.android.sampling.api.ISamplingListener;
import com.gardavio.android.sampling.api.IServer;
import com.gardavio.android.sampling.controller.SamplingSettings;

import org.json.JSONObject;

import java.util.Random;

public class SamplingClient implements ISamplingClient {
    private final Random random = new Random();
    private Context context;
    private IServer server;
    private ISamplingListener listener;

    public SamplingClient initContext(Context context) {
        this.context = context;
        return this;
    }

    public SamplingClient initServer(IServer server) {
        this.server = server;
        return this;
    }

    public SamplingClient initListener(ISamplingListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void collect(String samplingId, JSONObject sample) {
        int requestThreshold = Math.round(SamplingSettings.getSamplingRatio(samplingId) * 100);
        int sendThreshold = random.nextInt(100);
        boolean sent = context != null && server != null && sendThreshold < requestThreshold;
        if (sent) {
            Log.i("SamplingClient", server.getServerAddress() + "|" + samplingId + "|" + sample);
        }
        if (listener == null) {
            return;
        }
        if (sent) {
            listener.onSampleSent(samplingId, requestThreshold, sendThreshold);
        } else {
            listener.onSampleDiscard(samplingId, requestThreshold, sendThreshold);
        }
    }
}
