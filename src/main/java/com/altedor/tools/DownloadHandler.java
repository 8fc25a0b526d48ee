/*
 * Wraps DownloadFile for one target folder: a call with a known name enqueues on the calling
 * thread, while a call with only a URL starts a thread that gets the name through RemoteFileTools,
 * enqueues the download and reports the name to a listener.
 */
package com.altedor.tools;

import android.content.Context;

public class DownloadHandler {
	private Context context;
	private String relativePath; 
	private DownloadFile downloader;
	public DownloadHandler(Context context, String relativePath) {
		this.context=context;
		this.relativePath=relativePath;
		downloader = new DownloadFile(context, relativePath);
	}
	public DownloadHandler(Context context, String relativePath, String description) {
		this.context=context;
		this.relativePath=relativePath;
		downloader = new DownloadFile(context, relativePath);
		downloader.setDescription(description);
	}
	
	public void download(String url, OnGettingNameListener listener) { 
		DownloadTh th= new DownloadTh(url,listener);
		th.start();
	} 
	
	public void download( String fileName, String url) { 
		downloader.download(fileName,url);
	}
	
	private final class DownloadTh extends Thread {
		private String url;
		private OnGettingNameListener downloadNameListener;
		private DownloadTh( String url, OnGettingNameListener listener) { 
			this.url = url;
			this.downloadNameListener=listener;
		}
		@Override
		public void run() { 
			try{
			String name =  RemoteFileTools.filenameOfUrl( url);
			if(name==null)name = "Unknown";
			download(name, url);
			downloadNameListener.onGetName(name);
			}catch(Exception e){
				downloadNameListener.onGetName(null);
			}
		} 
	}
	
	public interface OnGettingNameListener{
		public void onGetName(String name);
	}
}
