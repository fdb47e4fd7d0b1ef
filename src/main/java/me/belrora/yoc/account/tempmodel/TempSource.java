/*
 * Describes one message source: identity and type codes, login credentials in Auth, incoming and
 * outgoing server settings in Endpoint, a push flag, and an Extra with a public-email flag. Beyond
 * the bean accessors it adds a lookup from an int tag type to a folder name and a validity flag.
 * TempDataConverter reads the accessors when turning a source into a model Source, taking the
 * inbox, sent and trash tag names from the incoming EndpointInfo only.
 */
package me.belrora.yoc.account.tempmodel;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class TempSource {
	public String sourceId;
	public String name;
	public String description;
	public int type;
	public int dataType;
	//    认证信息
	public Auth auth;
	public Endpoint endpoint;
	public boolean pnEnabled;
	//    数据更新时间
	public Date updated;
	public Extra extra;
	/**
	 * Keyed by tag type; stays null until setTagFolderMap is called, which getTagFolderName allows
	 * for.
	 */
	private Map<Integer, String> tagFolderMap;
	
	/**
	 * Starts true, so a source counts as valid until setValid(false) is called.
	 */
	private boolean valid = true;
	
	public Map<Integer, String> getTagFolderMap() {
		return tagFolderMap;
	}
	
	public void setTagFolderMap(Map<Integer, String> tagFolderMap) {
		this.tagFolderMap = tagFolderMap;
	}
	
	/**
	 * Returns null both when no map has been set and when the map has no entry for tagType; the
	 * int key is autoboxed to Integer, so a map holding tag 2 returns its name for
	 * getTagFolderName(2) and null for 3.
	 */
	@Nullable
	public String getTagFolderName(int tagType) {
		return (tagFolderMap != null) ? tagFolderMap.get(tagType) : null;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	/**
	 * Backed by sourceId; both id accessors read and write that field.
	 */
	public String getId() {
		return sourceId;
	}

	public void setId(String id) {
		this.sourceId = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public Auth getAuth() {
		return auth;
	}

	public void setAuth(TempSource.Auth auth) {
		this.auth = auth;
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(Endpoint endpoint) {
		this.endpoint = endpoint;
	}

	public boolean getPnEnabled() {
		return pnEnabled;
	}

	public void setPnEnabled(boolean pnEnabled) {
		this.pnEnabled = pnEnabled;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public TempSource.Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}


	public static class Auth {
		public String type;
		public String alias;
		public String name;
		public String atoken;
		public String rtoken;
		public String password;

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAtoken() {
			return atoken;
		}

		public void setAtoken(String atoken) {
			this.atoken = atoken;
		}

		public String getRtoken() {
			return rtoken;
		}

		public void setRtoken(String rtoken) {
			this.rtoken = rtoken;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * Prints type, alias and name as they are, but reports each of atoken, rtoken and password
		 * only as null or '***', so a stored password "abc" shows as password='***' and never
		 * appears in the text.
		 */
		@Override
		public String toString() {
			return "Auth{" +
					"type ='" + type + '\'' +
					", alias = '" + alias + '\'' +
					", name='" + name + '\'' +
					", atoken=" + (atoken == null ? "null" : "'***'") +
					", rtoken=" + (rtoken == null ? "null" : "'***'") +
					", password=" + (password == null ? "null" : "'***'") +
					'}';
		}
	}

	public static class Endpoint implements Serializable {
		/**
		 * 入
		 */
		public EndpointInfo in;
		//    出
		public EndpointInfo out;

		public EndpointInfo getIn() {
			return in;
		}

		public void setIn(EndpointInfo in) {
			this.in = in;
		}

		public EndpointInfo getOut() {
			return out;
		}

		public void setOut(EndpointInfo out) {
			this.out = out;
		}
	}

	/**
	 * Port is a primitive, so an unset port reads as 0, while protocol, secure and host stay null
	 * until set; secure is kept as a String, not a boolean.
	 */
	public static class EndpointInfo implements Serializable {
		public String protocol;
		public String secure;
		public String host;
		public int port;
		/**
		 * The three tag names are private and reached only through their accessors.
		 */
		private String inboxTagName;
		private String sentTagName;
		private String trashTagName;

		public String getInboxTagName() {
			return inboxTagName;
		}
		
		public void setInboxTagName(String inboxTagName) {
			this.inboxTagName = inboxTagName;
		}
		
		public String getSentTagName() {
			return sentTagName;
		}
		
		public void setSentTagName(String sentTagName) {
			this.sentTagName = sentTagName;
		}
		
		public String getTrashTagName() {
			return trashTagName;
		}
		
		public void setTrashTagName(String trashTagName) {
			this.trashTagName = trashTagName;
		}
		
		public String getProtocol() {
			return protocol;
		}

		public void setProtocol(String protocol) {
			this.protocol = protocol;
		}

		public String getSecure() {
			return secure;
		}

		public void setSecure(String secure) {
			this.secure = secure;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}
	}

	public static class Extra {
		public boolean publicEmail;

		public boolean isPublicEmail() {
			return publicEmail;
		}

		public void setPublicEmail(boolean publicEmail) {
			this.publicEmail = publicEmail;
		}
	}
}
