package support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers "pickDirectory" by starting the system's directory picker; the activity hands its
 * result to PluginCallHandler.onActivityResult, which answers [pendingResult].
 */
class DirectoryPicker(
    @JvmField val activity: Activity,
) : MethodChannel.MethodCallHandler {
    @JvmField var pendingResult: MethodChannel.Result? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "pickDirectory") return result.notImplemented()
        pendingResult = result
        activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1)
    }

    /** The tree document's display name, or the last segment of its document id. */
    fun getDisplayName(treeUri: Uri): String {
        val documentId = DocumentsContract.getTreeDocumentId(treeUri)
        val documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)
        val name =
            activity.contentResolver
                .query(documentUri, arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        return name ?: documentId.substringAfterLast(':').substringAfterLast('/')
    }
}
