package cn.uc.gamesdk.info;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the UC game SDK's friend list page. */
public class UCFriendList {
	private int totalCount;
	private int status;
	private List<UCFriendInfo> entityList = new ArrayList<UCFriendInfo>();

	public int getTotalCount() {
		return totalCount;
	}

	public int getStatus() {
		return status;
	}

	public List<UCFriendInfo> getEntityList() {
		return entityList;
	}
}
