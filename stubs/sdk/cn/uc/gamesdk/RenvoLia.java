package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;

/**
 * Stand-in for the UC game SDK, which is not here: nobody is signed in, so the friend list answers
 * -10 (not initialised) and the VIP calls -1 (failed), each with no data.
 */
public class RenvoLia {
	private static final RenvoLia sdk = new RenvoLia();

	public static RenvoLia defaultSDK() {
		return sdk;
	}

	public void getUCZoneFriendList(Context context, int page, int count, int type,
			UCCallbackListener<UCFriendList> listener) {
		listener.callback(-10, null);
	}

	public void isUCVip(Context context, UCCallbackListener<Boolean> listener)
			throws UCCallbackListenerNullException {
		listener.callback(-1, null);
	}

	public void getUCVipInfo(Context context, UCCallbackListener<VipInfo> listener)
			throws UCCallbackListenerNullException {
		listener.callback(-1, null);
	}
}
