/*
 * Queues a file download with Android's DownloadManager into a subfolder of the public Downloads
 * directory. Each download call builds and enqueues one request, after rewriting the file name:
 * separator and punctuation characters become underscores, names longer than 64 characters are
 * shortened, and the result is URL-encoded.
 */
package com.altedor.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DownloadFile {
	public static String TAG="Main.MeteorD";
	public static void log(String string) { 
		Log.d(TAG,string);
	} 
	
	/**
	 * Fetched from the context of the first download call and shared by every instance.
	 */
	private static DownloadManager manager;
	private Context context;
	private String relativeDownloadPath;
	private String description;
	public DownloadFile( Context context, String relativeDownloadPath ){
		this.context=context;
		this.relativeDownloadPath=relativeDownloadPath;
	}
	
	public void setDescription(String string){
		this.description=string;
	}
	
	/**
	 * Any exception is swallowed, so the caller gets no signal when nothing was queued; the
	 * notification title shows the name before it is rewritten.
	 */
	public void download(String fileNameWithExtension, String downloadFileUri){ 
		try{
			if(manager==null)manager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE); 
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadFileUri)); 
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, relativeDownloadPath + "/"
					+ refineNameFromUnAcceptables( fileNameWithExtension));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setTitle(fileNameWithExtension);
			request.setDescription(this.description==null?"":this.description);
			manager.enqueue(request); 
		}catch(Exception e){ 
		}
	}

	/**
	 * When rewriting or encoding throws, this falls back to plain replacement, without "#" and
	 * without shortening.
	 */
	private static String refineNameFromUnAcceptables(String name){
		  try {  
			name = partialNameRefine(name);	  
		    name = Uri.encode(name);}
			catch(Exception e){ 
			  for(String sp: new String[]{ "\\","/","|","&","?","*","-" ," ",":",";"}) 	name=  name.replace(sp,"_" );
		}
		  return name;
	  }
	
	private static String partialNameRefine(String name){
		String[] spe = new String[] { "\\","/","|","&","?","*","-" ," ",":",";","#"} ;
		for(String sp: spe) {
			 name=  name.replace(sp,"_" ); 
		}  
		int len = name.length();
		// Keeps an extension of at most 8 characters: a 70-character name with extension "pdf"
		// becomes its first 61 characters plus ".pdf", 65 in all; a longer extension is dropped
		// and the name is cut to 64.
		if(len>64){ 
			String ext = Strings.pickExtensionOfUri( name); 
			int l2 = ext.length();
			boolean validExtension = l2<=8;
			
			name = name.substring(0, validExtension ? 64-l2: 64)   + (validExtension? "."+ext:"");  
		}
		return name;
	}
	
	private static String newFileIfExist(final String path){ 
		String mainName = path;
		if( new File(mainName).exists()){
			int isExt = mainName.lastIndexOf("."),_i;
			if(isExt>0) mainName = mainName.substring(0, isExt) ;
			_i = mainName.lastIndexOf("_")+1;
			long num = 0;
			if( _i>0)try {
				String nb= mainName.substring( _i).trim(); 
				if(!nb.isEmpty() ){
					num= Long.valueOf(nb);
				}
			}catch(Exception e){}
			mainName += "_"+ ((num)+1)+ (isExt>0 ? path.substring(isExt):"");
		}
		return mainName;
	}
	
}
