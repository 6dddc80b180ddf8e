package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's callback: code 0 is success. */
public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
