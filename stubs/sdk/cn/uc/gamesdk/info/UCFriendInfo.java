package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK's friend entry. */
public class UCFriendInfo {
	private long ucid;

	public long getUcid() {
		return ucid;
	}
}
