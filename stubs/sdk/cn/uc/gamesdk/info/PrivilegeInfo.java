package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK's VIP privilege. */
public class PrivilegeInfo {
	private int pId;
	private int enjoy;

	public int getpId() {
		return pId;
	}

	public int getEnjoy() {
		return enjoy;
	}
}
