// Stand-in for ShareSDK's share platform: a share completes locally (nothing leaves the machine)
// and reports its parameters to the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private static HashMap<String, Object> lastShare;
	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	/** Test-facing: the parameters of the last share, with the platform name under "platform". */
	public static synchronized HashMap<String, Object> getLastShare() {
		return lastShare;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		final HashMap<String, Object> res = new HashMap<String, Object>(params.params);
		synchronized (Platform.class) {
			lastShare = new HashMap<String, Object>(res);
			lastShare.put("platform", name);
		}
		handler.post(new Runnable() {
			public void run() {
				if (l != null)
					l.onComplete(Platform.this, ACTION_SHARE, res);
			}
		});
	}
}
