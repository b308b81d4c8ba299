/*
 * Reads and writes whole files as bytes or as text in a named encoding, and copies one file to
 * another. Every method reports failure through its return value, null or false, instead of
 * throwing IOException. Errors on close are swallowed.
 */
package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.DiscoveryProcessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileHelper {
	public static byte[] readFileBytes(String filePath) {
		try {
			File file = new File(filePath);
			InputStream fis = new FileInputStream(file);
			// The buffer is sized from the file length, so an empty file gives an empty array:
			// reading into a zero-length buffer returns 0, not -1.
			byte[] buffer = new byte[(int) file.length()];
			try {
				int redMsgCount = fis.read(buffer);
				if (redMsgCount == -1) {
					return null;
				}
			} finally {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}
			return buffer;
		} catch (IOException ex) {
			return null;
		}
	}

	public static boolean writeFileBytes(byte[] buffer, String filePath) {
		try {
			File file = new File(filePath);
			// Opening without append truncates any existing file first.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(buffer);
			} finally {
				try {
					fos.close();
				} catch (IOException ex) {
				}
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	public static String readFileText(String filePath, String encoding) {
		BufferedReader reader = null;
		InputStreamReader inputStreamReader = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);

			// An unknown encoding throws UnsupportedEncodingException, which is an IOException, so
			// the method returns null.
			inputStreamReader = new InputStreamReader(fis, encoding);
			reader = new BufferedReader(inputStreamReader);

			StringBuffer sb = new StringBuffer();

			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// readLine drops the original line terminators, and each line, including the last,
				// gets this separator appended instead.
				sb.append(line).append(DiscoveryProcessor.decodeString(""));
			}

			return sb.toString();
		} catch (IOException ex) {
			return null;
		} finally {
			if (reader != null) {
				try {
					// Closing the reader also closes the wrapped InputStreamReader, so the second
					// close below has no effect.
					reader.close();
				} catch (IOException ex) {
				}
			}

			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	public static boolean writeFileText(String text, String filePath, String encoding) {
		BufferedWriter writer = null;
		OutputStreamWriter outputStreamWriter = null;
		try {
			File file = new File(filePath);
			FileOutputStream fos = new FileOutputStream(file);

			outputStreamWriter = new OutputStreamWriter(fos, encoding);
			writer = new BufferedWriter(outputStreamWriter);
			// The text goes straight to the OutputStreamWriter, bypassing the BufferedWriter;
			// closing the writers in the finally block flushes what remains.
			outputStreamWriter.write(text);
			return true;
		} catch (IOException ex) {
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
				}
			}

			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File srcFile = new File(src);
			File dstFile = new File(dst);
			in = new FileInputStream(srcFile);
			// The source is opened first, so a missing source returns false before the destination
			// is created or truncated.
			out = new FileOutputStream(dstFile);

			// Transfer bytes from in to out
			byte[] buf = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at end of file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			return true;
		} catch (FileNotFoundException e) {
			System.out.println(e);
			return false;
		}
		catch (IOException e) {
			System.out.println(e);
			return false;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (Exception e) {
					
				}
			}
			if (null != out) {
				try {
					out.close();
				} catch (Exception e) {
					
				}
			}
		}
	}
}
