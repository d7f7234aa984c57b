/*
 * Reads and appends text lines in files on external storage through a lazily created singleton.
 * appendFile first reads the file with readFileByLine and skips content already present as a whole
 * line. It then creates the folders and the file as needed and writes the content plus a newline
 * at the end. Both methods do nothing, or return null, when external storage is not mounted.
 */
package com.melvetro.gc.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private static final boolean DBG=true;
	private static final String TAG = FileUtils.class.getSimpleName();
	private static FileUtils instance = null;

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static FileUtils getInstance() {
		if (instance == null)
			instance = new FileUtils();
		return instance;
	}

	public void appendFile(String localInfoName, String fileName, String content) {
		if (hasSdcard()) {
			// The match is exact and case-sensitive; a missing or unreadable file gives null, and
			// the content is then written.
			List<String> readList = readFileByLine(localInfoName + fileName);
			if (readList != null) {
				for (String hasRead : readList) {
					if (hasRead.equals(content)) {
						return;
					}
				}
			}

			// Paths are joined by plain concatenation, so localInfoName must begin and end with a
			// separator: "/info/" with "log.txt" gives <storage>/info/log.txt.
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			root += localInfoName;

			try {
				File dir = new File(root);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(root, fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				RandomAccessFile randomFile = new RandomAccessFile(root + fileName, "rw");
				long fileLength = randomFile.length();
				randomFile.seek(fileLength);
				randomFile.write((content+"\n").getBytes());
				randomFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public List<String> readFileByLine(String localInfoNameAndFileName) {
		List<String> list = null;
		if (!hasSdcard())
			return null;
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		root += localInfoNameAndFileName;
		try {
			FileInputStream fstream = new FileInputStream(root);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			list = new ArrayList<String>();
			// An empty file gives an empty list, while a missing file or read error gives null, so
			// callers must check for null.
			while ((strLine = br.readLine()) != null) {
				list.add(strLine);
			}
			in.close();

		} catch (Exception e) {
			if (DBG) e.printStackTrace();
			list = null;
		}
		return list;
	}

}
