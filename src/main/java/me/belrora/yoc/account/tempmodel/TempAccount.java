/*
 * Holds an account record as plain public fields with bean-style accessors, plus a nested
 * serializable Profile of user details. Nothing is validated or derived: each getter returns its
 * field as stored and each setter overwrites it, so a null reference set here stays null.
 * TempDataConverter reads these getters to build a model Account, so every field it touches must
 * be filled before conversion, including profile and sources.
 */
package me.belrora.yoc.account.tempmodel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TempAccount {
	/**
	 * Exposed as id through getId and setId; both accessors read and write this same field.
	 */
	public String accountId;
	public String accessToken;
	public Date updated;
	public String comDomain;
	public String loginSrcId;
	public String mainMsgSrcId;
	public Profile profile;
	public List<TempSource> sources;
	/**
	 * Boxed, so it can be null until set, unlike the primitive flags of Profile.
	 */
	public Boolean firstLogin;
	
	public String getId() {
		return accountId;
	}

	public void setId(String id) {
		this.accountId = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public String getComDomain() {
		return comDomain;
	}

	public void setComDomain(String comDomain) {
		this.comDomain = comDomain;
	}

	public String getLoginSrcId() {
		return loginSrcId;
	}

	public void setLoginSrcId(String loginSrcId) {
		this.loginSrcId = loginSrcId;
	}

	public String getMainMsgSrcId() {
		return mainMsgSrcId;
	}

	public void setMainMsgSrcId(String mainMsgSrcId) {
		this.mainMsgSrcId = mainMsgSrcId;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public List<TempSource> getSources() {
		return sources;
	}

	public void setSources(List<TempSource> sources) {
		this.sources = sources;
	}
	
	/**
	 * Unboxes firstLogin into a primitive, so calling this while the field is still null throws
	 * NullPointerException; set it first.
	 */
	public boolean getFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(Boolean firstLogin) {
		this.firstLogin = firstLogin;
	}


	/**
	 * Serializable, so every field added here must also be serializable for instances to be
	 * written out; the Date and String fields already are.
	 */
	public static class Profile implements Serializable {
		public String name;
		public String avatarId;
		public boolean sigAvatar;
		/**
		 * Starts true, while sigAvatar starts false, so a fresh Profile has only this signature
		 * flag on.
		 */
		public boolean sigPromo = true;
		public String company;
		public String department;
		public String jobTitle;
		public String phone;
		public String extra;
		public Date updated;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAvatarId() {
			return avatarId;
		}

		public void setAvatarId(String avatarId) {
			this.avatarId = avatarId;
		}

		public boolean getSigAvatar() {
			return sigAvatar;
		}

		public void setSigAvatar(boolean sigAvatar) {
			this.sigAvatar = sigAvatar;
		}

		public boolean getSigPromo() {
			return sigPromo;
		}

		public void setSigPromo(boolean sigPromo) {
			this.sigPromo = sigPromo;
		}

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public String getJobTitle() {
			return jobTitle;
		}

		public void setJobTitle(String jobTitle) {
			this.jobTitle = jobTitle;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
		
		public String getExtra() {
			return extra;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}

		public Date getUpdated() {
			return updated;
		}

		public void setUpdated(Date updated) {
			this.updated = updated;
		}
	}
}
