/*
 * Loads a native library once, when the class is initialized, and exposes its hash, HMAC, PBKDF
 * and random functions. Each writes into a caller-supplied array and returns an int status or
 * length.
 */
package com.priretec.onepass.crypto.cmvp;

/**
 * Native 모델 함수 wrapper 클래스.
 */
public class NativeWrapper {

	static {
		System.loadLibrary("");
	}

	public native int 		hash(byte[] output, byte[] input, int input_length, int opt);
	public native int 		hmac(byte[] output, byte[] input, int input_length, byte[] key, int key_length, int opt);
	public native int 		pbkdf(byte[] output, int output_length, byte[] password, int password_length, byte[] salt,
                                  int salt_length, int iterations);
	public native int 		random(byte[] output, int output_length);


	private static NativeWrapper instance = null;

	/**
	 * Singleton 인스턴스를 반환한다.
	 */
	public static NativeWrapper getInstance() {
		// The instance is created lazily on the first call and reused afterwards.
		if(instance == null){
			instance = new NativeWrapper();
		}
		return instance;
	}


}
