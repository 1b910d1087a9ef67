/*
 * Carries one downloadable item: its name, URL, version id and publish status strings, plus
 * download progress and two state enums. It can be passed between Android components as a Parcel
 * or serialized as a whole. writeToParcel and CREATOR form a matched pair whose field order must
 * stay identical. Each enum maps to and from a stable int code through getValue and getByValue,
 * and unknown codes fall back to the first constant.
 */
package com.ixlelio.openbible.theword2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppContent implements Parcelable, Serializable {

	/**
	 * Rebuilds an instance by calling the four-string constructor, then applies the progress and
	 * the two states through setters.
	 */
	public static final Creator<AppContent> CREATOR = new Creator<AppContent>() {

		@Override
		public AppContent createFromParcel(Parcel source) {
			// Fields must be read in exactly the order writeToParcel writes them.
			String name = source.readString();
			String url = source.readString();
			String versionId = source.readString();
			String publishStatus = source.readString();
			int downloadPercent = source.readInt();
			// readValue returns the enum that writeValue stored, so a null state written out comes
			// back as null.
			Status status = (Status) source.readValue(Status.class.getClassLoader());
			AppContent appContent = new AppContent(name, url, versionId,publishStatus);
			appContent.setDownloadPercent(downloadPercent);
			appContent.setStatus(status);
			appContent.setUzipStatus((UzipStatus) source.readValue(UzipStatus.class.getClassLoader()));
			return appContent;
		}

		@Override
		public AppContent[] newArray(int size) {
			return new AppContent[size];
		}
	};
	private String name;
	private String url;
	private String versionId;
	private String publishStatus;
	private int downloadPercent = 0;// 0到100;
	/**
	 * New instances start as PENDING and UNZIP_PENDING unless a setter or the parcel replaces
	 * them.
	 */
	private Status status = Status.PENDING;
	private UzipStatus uzipStatus = UzipStatus.UNZIP_PENDING;

	/**
	 * Leaves all four strings null; callers fill them through setters.
	 */
	public AppContent() {

	}

	public AppContent(String name, String url,String versionId,String publishStatus) {
		this.name = name;
		this.url = url;
		this.versionId = versionId;
		this.publishStatus = publishStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	

	public int getDownloadPercent() {
		return downloadPercent;
	}
	
	
	public String getName() {
		return name;
	}

	public String getPublishStatus() {
		return publishStatus;
	}

	public Status getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public UzipStatus getUzipStatus() {
		return uzipStatus;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setDownloadPercent(int downloadPercent) {
		this.downloadPercent = downloadPercent;
	}


	public void setName(String name) {
		this.name = name;
	}

	public void setPublishStatus(String publishStatus) {
		this.publishStatus = publishStatus;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUzipStatus(UzipStatus uzipStatus) {
		this.uzipStatus = uzipStatus;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
	
	@Override
	public String toString() {
		// Used for logging; it includes only the name and the two states.
		return name+" status----- "+status+" uzipStatus------ "+uzipStatus;
	}

	/**
	 * Writes four strings, the percent int, then the two enums as values; reordering here without
	 * changing createFromParcel corrupts every field read after the change.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(versionId);
		dest.writeString(publishStatus);
		dest.writeInt(downloadPercent);
		dest.writeValue(status);
		dest.writeValue(uzipStatus);
	}

	public enum Status {
		PENDING(1), WAITING(2), DOWNLOADING(3), PAUSED(4), FINISHED(5);
		/**
		 * Maps an int code back to a constant, e.g. 4 gives PAUSED, while 0 or 9 match no case and
		 * give PENDING.
		 */
		public static Status getByValue(int value) {
			Status status = PENDING;
			switch (value) {
			case 1:
				status = PENDING;
				break;
			case 2:
				status = WAITING;
				break;
			case 3:
				status = DOWNLOADING;
				break;
			case 4:
				status = PAUSED;
				break;
			case 5:
				status = FINISHED;
				break;
			default:
				break;
			}
			return status;
		}

		private int value;

		Status(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum UzipStatus {
		UNZIP_PENDING(1), UNZIPING(2),UNZIP_FINISHED(3),UNZIP_PREPARA(4);

		/**
		 * Same scheme as Status.getByValue: 3 gives UNZIP_FINISHED, and any code outside 1 to 4
		 * gives UNZIP_PENDING.
		 */
		public static UzipStatus getByValue(int value) {
			UzipStatus status = UNZIP_PENDING;
			switch (value) {
			case 1:
				status = UNZIP_PENDING;
				break;
			case 2:
				status = UNZIPING;
				break;
			case 3:
				status = UNZIP_FINISHED;
				break;
			case 4:
				status = UNZIP_PREPARA;
				break;	
			default:
				break;
			}
			return status;
		}

		private int value;

		UzipStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
