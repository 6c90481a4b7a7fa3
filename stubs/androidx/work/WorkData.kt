// Stand-in for AndroidX WorkManager's Kotlin helper workDataOf (served only as an AAR).
package androidx.work

fun workDataOf(vararg pairs: Pair<String, Any?>): Data = Data(mapOf(*pairs))
