/*
 * Public-field record of one music file: its content and file Uris, name, title, artist, size,
 * duration, MIME type and start offset. It adds a getter and setter for the file Uri and a
 * toString for debugging.
 */
package solrivo.picmotion.data;

public class MusicInfo {

	public String mediaContentUri;
	public String filePathUri;
	public String fileName;
	public String title;
	public String artist;
	public long fileSize;
	public long duration;
	public String mimeType;
	public long startOffset;
	
	public String getFilePathUri() {
		return filePathUri;
	}

	public void setFilePathUri(String filePathUri) {
		this.filePathUri = filePathUri;
	}

	@Override
	public String toString() {

		return "Music [mediaContentUri=" + 
				mediaContentUri + ", filePathUri=" + 
				filePathUri + ", fileName=" + 
				fileName + ", title=" + title +
				", artist=" + artist + ", fileSize=" + 
				fileSize + ", duration=" + duration + 
				", mineType=" + mimeType +
				", startOffset=" + startOffset + 
				"]";
	}
}
