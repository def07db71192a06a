/* Stand-in for the Wildfire IM client SDK (cn.wildfirechat): send result, on the main thread: onPrepare(local uid, time ms), then onSuccess(server uid, server time
 * ms) or onFail(code). onMediaUpload is not called: the app uploads media itself and sets remoteUrl. */
package cn.wildfirechat.remote;

public interface SendMessageCallback {
	void onSuccess(long messageUid, long timestamp);

	void onFail(int errorCode);

	void onPrepare(long messageId, long savedTime);

	void onMediaUpload(String remoteUrl);
}
