package kr.co.belrator.mgrid;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 다운로더
 * @filename	: Downloader.java
 */
public class Downloader {
	private static Map<String, Downloader> downloaders;
	private boolean isAvailable = false; 
	
	/**
	 * Native calls lock the instance, so calls on one Downloader run one at a time.
	 */
	public synchronized native String startDownload(int lvPortNo, String lpKeyParam);
	public synchronized native int stopDownload();
	public synchronized native String getDownInfo();
	public synchronized native byte[] readBlock(long blockSize);
	public synchronized native int pauseDownload();
	public synchronized native int resumeDownload();
	
	/**
	 * isAvailable stays false if the library fails to load; the error is only logged.
	 */
	public Downloader() {
		// mgrid library 로드
		try {
			System.loadLibrary("mgrid");
            isAvailable = true;
	    } catch (UnsatisfiedLinkError ule) {
	    	Log.d("1", "Load Downloader ERROR");
	    	ule.printStackTrace();
	    }
	}
	
	public synchronized static Downloader getInstance(String key) {
		if (downloaders == null) {
			downloaders = new HashMap<String, Downloader>();
		}
		
		// A failed load is not cached, so each later call for this key retries loading and returns
		// null until the library loads.
		if (downloaders.containsKey(key) == false) {
			Downloader instance = new Downloader();
			if(instance.isAvailable)
				downloaders.put(key, instance);
			else return null;
		}
		return downloaders.get(key);
	}
	
	/**
	 * 상태 코드
	 */
	public enum StateCode {
		 UnKnown (-999) /** 알수 없음 */
		,Ready (0)		/** 준비중 */
		,Connectiong (1)	/** 연결중 */
		,Sending	 (2)	/** 수신중 */
		,Complete	 (3) 	/** 수신완료 */
		,Abort		 (4)	/** 중지 */
		,Error		 (5) 	/** 오류 */
		,ErrorNetwork(6)  	/** 네트워크 오류 */
		;

		int value = 0;
		private StateCode(int value) { this.value = value; }
		public int value() { return this.value; }
		/**
		 * Numbers with no matching constant map to UnKnown.
		 */
		public static StateCode valueOfNum(int num) {
			for (StateCode code : StateCode.values()) {
				if (code.value() == num) {
					return code;
				}
			}
			return UnKnown;
		}
		/**
		 * Compares numbers across the two enums, so Ready equals StartCode.Ok because both are 0.
		 * This overloads Object.equals rather than overriding it.
		 */
		public boolean equals(StartCode code) {
			return this.value() == code.value(); 
		}
	}
	
	
	/**
	 * 다운로드 시작 오류 코드
	 */
	public enum StartCode {
			UnKnown (-999)
			,Ok (0)				/** 시작되었습니다. */
			,ErrAlreadyFileExist (-1) /** 이미 다운받은 파일이 있습니다. */
			,ErrParameter	  (-2)		/** 다운로드 파라미터값이 이상합니다. */
			,ErrWrite			 (-3)		/** 로컬 디스크 파일 쓰기 오류 */
			,ErrSpaceLack 		 (-4)		/** 디스크 여유 공간이 없습니다. */
			,ErrDirectoryError 	 (-5)		/** 디렉토리 / 파일 생성에 오류가 있습니다. */
			,ErrWorking 		(-6)		/** 이미 다른 파일을 다운받고 있습니다. */
			;
		int value = 0;
		private StartCode(int value) { this.value = value;
		}
		public int value() { return this.value; }
		public static StartCode valueOfNum(int num) {
			for (StartCode code : StartCode.values()) {
				if (code.value() == num) {
					return code;
				}
			}
			return UnKnown;
		}
		public boolean equals(StartCode code) {
			return this.value() == code.value(); 
		}
	}
}
