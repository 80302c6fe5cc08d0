/*
 * Turns camera and video-server XML elements into in-memory objects and writes them back out
 * through a FormattedXmlWriter. The Node constructor picks a branch by element name: a VideoServer
 * holds View children in child_list, a VideoStream is a plain, context or multiview camera, and a
 * multiview camera holds its regions in childview_list. Both lists stay null until getChildList or
 * getChildViewList first creates them, and the parser, Copy and WriteToXml all go through those
 * getters or null checks. WriteToXml picks its output branch in a set order: server flag first,
 * then the is_view flag, then the camera type string.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.FormattedXmlWriter;
import com.belletro.configapplet.LogUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Provides a structure to represent the video streams/servers
 *  that can be viewed in each intersection.
 */
public class VideoStreamInfo 
	implements Serializable
{
	public static final String VIDEO_SERVER_ELEM = "VideoServer";
	public static final String VIDEO_STREAM_ELEM = "VideoStream";
	public static final String VIDEO_STREAM_SETTINGS_ELEM = "VideoStreamSettings";
	public static final String VIEW_ELEM = "View";
	public static final String TYPE_ATTR = "type";
	public static final String NAME_ATTR = "Name";
	public static final String DIRECTION_ATTR = "Direction";
	public static final String URL_ATTR = "URL";
	public static final String CC_USERNAME_ATTR = "Username";
	public static final String CC_PASSWORD_ATTR = "Password";
	public static final String CC_REGION_ORIGIN_XY_ATTR = "RegionOriginXY";
	public static final String CC_REGION_DIMENSION_WH_ATTR = "RegionDimensionWH";
	public static final String CC_REFRESH_RATE = "RefreshRate";
	public static final String ZOOM_ATTR = "Zoom";
	public static final String TILT_ATTR = "Tilt";
	public static final String PAN_ATTR = "Pan";
	public static final String PARAMETERS_ATTR = "parameters";
	public static final String USERNAME_ATTR = "username";
	public static final String PASSWORD_ATTR = "password";
	public static final String FRIENDLY_NAME_ATTR = "FriendlyName";
	public static final String CAMERA_TYPE_ATTR = "CameraType";
	public static final String CAMERA_IP_ATTR = "CameraIP";
	public static final String CAMERA_RTSP_PORT_ATTR = "CameraRTSPPort";
	public static final String CAMERA_HTTP_PORT_ATTR = "CameraHTTPPort";
	// MultiView
	public static final String VIEWS_ELEM = "Views";
	public static final String MVCC_NAME_ATTR = "Name";
	public static final String MVCC_DIRECTION_ATTR = "Direction";
	public static final String MVCC_PHASES_ATTR = "Phases";
	public static final String MVCC_REGION_ORIGIN_XY_ATTR = "RegionOriginXY";
	public static final String MVCC_REGION_DIMENSION_WH_ATTR = "RegionDimensionWH";
	public static final String MVCC_VIEW_ELEM = "ContextCameraView";
	
	private String friendlyName = "";
	private String cameraType = "";
	private String cameraIP = "";
	/**
	 * The defaults are the well-known RTSP and HTTP ports, used when a VideoStream element omits
	 * CameraRTSPPort or CameraHTTPPort.
	 */
	private int m_cameraRTSPPort = 554;
	private int m_cameraHTTPPort = 80;
	private String URL = "";
	/**
	 * Stays null unless a server element has a type attribute; WriteToXml writes the attribute
	 * only when this is non-null.
	 */
	private String serverType = null;
	private String user = "";
	private String password = "";
	private String parameters = null;
	private String name = "";
	private String direction = "";
	private boolean videoServer = false;
	/**
	 * Server views are numbered from 1 in the order their View elements appear, so a server's
	 * second View gets 2; any other object keeps 0.
	 */
	private int VideoPipeID = 0;
	private float pan = 0;
	private float tilt = 0;
	private float zoom = 0;
	/**
	 * Null until getChildList first runs; only video servers fill it, with one entry per parsed
	 * View.
	 */
	private ArrayList<VideoStreamInfo> child_list = null;
	private final LogUtil logger = new LogUtil("C:\\InSync\\Logs\\IntersectionConfigUI\\", "IC");
	// Context Camera
	private String regionOriginXY = "";
	private String regionDimensionWH = "";
	private String refreshRate = "";
	// MultiView
	public ArrayList<VideoStreamViewsInfo> childview_list = null;
	
	public VideoStreamInfo()
	{
	}
	
	/**
	 * Throws for any element other than VideoServer, VideoStream, or a View whose parent is a
	 * VideoServer.
	 */
	public VideoStreamInfo(Node topNode) 
		throws Exception
	{
		int j = 0;
		NamedNodeMap atts = topNode.getAttributes();
		if(topNode.getNodeName().equals(VIDEO_SERVER_ELEM)) {
			// A server's Name and FriendlyName are required: if either is missing, getNamedItem
			// yields null and construction fails with an exception.
			URL = atts.getNamedItem(NAME_ATTR).getNodeValue();
			friendlyName = atts.getNamedItem(FRIENDLY_NAME_ATTR).getNodeValue();
			videoServer = true;
			if (atts.getNamedItem(TYPE_ATTR) != null)
				this.serverType = atts.getNamedItem(TYPE_ATTR).getNodeValue();
			if (atts.getNamedItem(PARAMETERS_ATTR) != null)
				this.parameters = atts.getNamedItem(PARAMETERS_ATTR).getNodeValue();
			if (atts.getNamedItem(USERNAME_ATTR) != null)
				this.user = atts.getNamedItem(USERNAME_ATTR).getNodeValue();
			if (atts.getNamedItem(PASSWORD_ATTR) != null)
				this.password = atts.getNamedItem(PASSWORD_ATTR).getNodeValue();
			// Non-element children such as whitespace text are skipped, and so is any element not
			// named View.
			for(Node childNode = topNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
				if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(VIEW_ELEM)) {
					try{
						// The counter goes up before the child is built, so a View that fails and
						// is skipped still uses up its number. With three Views where the second
						// fails, the survivors get pipe IDs 1 and 3.
						j++;
						VideoStreamInfo viewChild = new VideoStreamInfo(childNode);
						// A view has no URL of its own (the View branch sets it to null), so it is
						// keyed as server name, colon, view name: server "Srv1" with view "North"
						// gives "Srv1:North".
						viewChild.setURL(friendlyName + ":" + viewChild.getFriendlyName());
						viewChild.setVideoPipeID(j);
						getChildList().add(viewChild);
					} catch(Exception e) { }
				}
			}
		}
		else if(topNode.getNodeName().equals(VIDEO_STREAM_ELEM)) {
			// Every stream attribute here is optional; when one is absent, the field keeps its
			// default from the declarations above.
			if (atts.getNamedItem(NAME_ATTR) != null)
				URL = atts.getNamedItem(NAME_ATTR).getNodeValue();
			if (atts.getNamedItem(FRIENDLY_NAME_ATTR) != null)
				friendlyName = atts.getNamedItem(FRIENDLY_NAME_ATTR).getNodeValue();
			if (atts.getNamedItem(CAMERA_TYPE_ATTR) != null)
				cameraType = atts.getNamedItem(CAMERA_TYPE_ATTR).getNodeValue();
			if (atts.getNamedItem(CAMERA_IP_ATTR) != null)
				cameraIP = atts.getNamedItem(CAMERA_IP_ATTR).getNodeValue();
			if (atts.getNamedItem(CAMERA_RTSP_PORT_ATTR) != null)
				m_cameraRTSPPort = Integer.parseInt(atts.getNamedItem(CAMERA_RTSP_PORT_ATTR).getNodeValue());
			if (atts.getNamedItem(CAMERA_HTTP_PORT_ATTR) != null)
				m_cameraHTTPPort = Integer.parseInt(atts.getNamedItem(CAMERA_HTTP_PORT_ATTR).getNodeValue());
			// The match is exact and case-sensitive. For a context camera, Name fills both name
			// and friendlyName, and a URL attribute replaces the URL that was first taken from
			// Name.
			if (cameraType.equals("Context Camera")) {
				if (atts.getNamedItem(NAME_ATTR) != null) {
					name = atts.getNamedItem(NAME_ATTR).getNodeValue() ;
					friendlyName = name;
				}
				if (atts.getNamedItem(DIRECTION_ATTR) != null)
					direction = atts.getNamedItem(DIRECTION_ATTR).getNodeValue() ;
				if (atts.getNamedItem(URL_ATTR) != null)
					URL = atts.getNamedItem(URL_ATTR).getNodeValue();
				if (atts.getNamedItem(CC_USERNAME_ATTR) != null)
					user = atts.getNamedItem(CC_USERNAME_ATTR).getNodeValue();
				if (atts.getNamedItem(CC_PASSWORD_ATTR) != null)
					password = atts.getNamedItem(CC_PASSWORD_ATTR).getNodeValue();
				if (atts.getNamedItem(CC_REGION_ORIGIN_XY_ATTR) != null)
					regionOriginXY = atts.getNamedItem(CC_REGION_ORIGIN_XY_ATTR).getNodeValue();
				if (atts.getNamedItem(CC_REGION_DIMENSION_WH_ATTR) != null)
					regionDimensionWH = atts.getNamedItem(CC_REGION_DIMENSION_WH_ATTR).getNodeValue();
				if (atts.getNamedItem(CC_REFRESH_RATE) != null)
					refreshRate = atts.getNamedItem(CC_REFRESH_RATE).getNodeValue();
			}
			// A multiview camera takes its friendly name from the FriendlyName attribute read
			// above, not from Name, which matches what WriteToXml writes for it.
			if (cameraType.equals("Multiview Context Camera")) {
				if (atts.getNamedItem(URL_ATTR) != null)
					URL = atts.getNamedItem(URL_ATTR).getNodeValue();
				if (atts.getNamedItem(CC_USERNAME_ATTR) != null)
					user = atts.getNamedItem(CC_USERNAME_ATTR).getNodeValue();
				if (atts.getNamedItem(CC_PASSWORD_ATTR) != null)
					password = atts.getNamedItem(CC_PASSWORD_ATTR).getNodeValue();
				if (atts.getNamedItem(CC_REFRESH_RATE) != null)
					refreshRate = atts.getNamedItem(CC_REFRESH_RATE).getNodeValue();
				// Only element children named Views count. Each element directly inside one
				// becomes a view entry, and any deeper nesting is ignored.
				for(Node childNode = topNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						for(Node subchildNode = childNode.getFirstChild(); subchildNode != null; subchildNode = subchildNode.getNextSibling()) {
							if (subchildNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(VIEWS_ELEM)) {
								// The Node constructor of the nested class reads nothing, so each
								// view's fields come only from the attribute copies that follow.
								VideoStreamViewsInfo viewsChild = new VideoStreamViewsInfo(subchildNode);
								NamedNodeMap attris = subchildNode.getAttributes();
								if (attris.getNamedItem(MVCC_NAME_ATTR) != null)
									viewsChild.setmvcc_Name(attris.getNamedItem(MVCC_NAME_ATTR).getNodeValue());
								if (attris.getNamedItem(MVCC_DIRECTION_ATTR) != null)
									viewsChild.setmvcc_Direction(attris.getNamedItem(MVCC_DIRECTION_ATTR).getNodeValue());
								if (attris.getNamedItem(MVCC_PHASES_ATTR) != null)
									viewsChild.setmvcc_Phases(attris.getNamedItem(MVCC_PHASES_ATTR).getNodeValue());
								if (attris.getNamedItem(MVCC_REGION_ORIGIN_XY_ATTR) != null)
									viewsChild.setmvcc_RegionOriginXY(attris.getNamedItem(MVCC_REGION_ORIGIN_XY_ATTR).getNodeValue());
								if (attris.getNamedItem(MVCC_REGION_DIMENSION_WH_ATTR) != null)
									viewsChild.setmvcc_RegionDimensionWH(attris.getNamedItem(MVCC_REGION_DIMENSION_WH_ATTR).getNodeValue());
								getChildViewList().add(viewsChild);
							}
						}
					}
				}
			}
		}
		else if(topNode.getNodeName().equals(VIEW_ELEM) && topNode.getParentNode().getNodeName().equals(VIDEO_SERVER_ELEM)) {
			friendlyName = atts.getNamedItem(NAME_ATTR).getNodeValue();
			URL = null;
			setPan(Float.parseFloat(atts.getNamedItem(PAN_ATTR).getNodeValue()));
			setTilt(Float.parseFloat(atts.getNamedItem(TILT_ATTR).getNodeValue()));
			setZoom(Float.parseFloat(atts.getNamedItem(ZOOM_ATTR).getNodeValue()));
		}
		else
		{
			throw new Exception("Unrecognized Element");
		}
	}
	
	public VideoStreamInfo(String friendlyName, String url)
	{
		this.friendlyName = friendlyName;
		setURL(url);
	}
	
	public VideoStreamInfo(String friendlyName, String url, boolean isserver)
	{
		this.friendlyName = friendlyName;
		setURL(url);
		videoServer = isserver;
	}
	
	/**
	 * Creates the list on first use, so callers always get a list they can add to, never null.
	 */
	public ArrayList<VideoStreamInfo> getChildList() {
		if (child_list == null)
			child_list = new ArrayList<VideoStreamInfo>();
		return child_list;
	}

	//MultiView
	public ArrayList<VideoStreamViewsInfo> getChildViewList() {
		if (childview_list == null)
			childview_list = new ArrayList<VideoStreamViewsInfo>();
		return childview_list;
	}

	/**
	 * Copies only the pipe ID and pan, tilt and zoom, leaving the names, URL and camera settings
	 * of this object unchanged.
	 */
	public void CopyViewData(VideoStreamInfo si) {
		setVideoPipeID(si.getVideoPipeID());
		setPan(si.getPan());
		setTilt(si.getTilt());
		setZoom(si.getZoom());
	}
	
	/**
	 * Input is taken in thousandths, so SetPTZ(1500, -250, 2000) stores pan 1.5, tilt -0.25 and
	 * zoom 2.0.
	 */
	public void SetPTZ(float p, float t, float z) {
		setPan(p/1000.0f);
		setTilt(t/1000.0f);
		setZoom(z/1000.0f);
	}
	
	/**
	 * Copies the fields listed here. Server child views and multiview views are copied one by one
	 * into new lists, so later edits to the copy do not reach the source. If the source has no
	 * such list, this object's existing list is left as it is.
	 */
	public void Copy(VideoStreamInfo s) {
		friendlyName = s.friendlyName;
		setURL(s.getURL());
		cameraType = s.cameraType;
		cameraIP = s.cameraIP;
		m_cameraRTSPPort = s.m_cameraRTSPPort;
		m_cameraHTTPPort = s.m_cameraHTTPPort;
		videoServer = s.videoServer;
		serverType = s.serverType;
		user = s.user;
		password = s.password;
		parameters = s.parameters;
		setVideoPipeID(s.getVideoPipeID());
		setPan(s.getPan());
		setTilt(s.getTilt());
		setZoom(s.getZoom());
		name = s.name;
		direction = s.direction;
		regionOriginXY = s.regionOriginXY;
		regionDimensionWH = s.regionDimensionWH;
		refreshRate = s.refreshRate;
		// Each child view is built with Copy, so any nested lists it holds are copied the same
		// way.
		if (s.child_list != null) {
			child_list = new ArrayList<VideoStreamInfo>();
			for(VideoStreamInfo v : s.child_list) {
				VideoStreamInfo child_copy = new VideoStreamInfo();
				child_copy.Copy(v);
				child_list.add(child_copy);
			}
		}
		if (s.childview_list != null) {
			childview_list = new ArrayList<VideoStreamViewsInfo>();
			for(VideoStreamViewsInfo v : s.childview_list) {
				// Only the five view fields are carried over, and every other field of the new
				// view entry keeps its default.
				VideoStreamViewsInfo view_copy = new VideoStreamViewsInfo();
				view_copy.mvcc_Name = v.mvcc_Name;
				view_copy.mvcc_Direction = v.mvcc_Direction;
				view_copy.mvcc_Phases = v.mvcc_Phases;
				view_copy.mvcc_RegionOriginXY = v.mvcc_RegionOriginXY;
				view_copy.mvcc_RegionDimensionWH = v.mvcc_RegionDimensionWH;
				childview_list.add(view_copy);
			}
		}
	}
	
	/**
	 * Builds a new object through Copy rather than Object.clone, so the copy gets its own child
	 * lists.
	 */
	public VideoStreamInfo clone() {
		VideoStreamInfo newClone = new VideoStreamInfo();
		newClone.Copy(this);
		return newClone;
	}
	
	/**
	 * Writes this object as if it were not a server view; only a server's own loop sets is_view to
	 * true.
	 */
	public String WriteToXml(FormattedXmlWriter writer, ArrayList<VideoStreamInfo> all_cameras)
			throws IOException, XMLStreamException {
			return WriteToXml(writer, all_cameras, false);
	}

	/**
	 * The output goes only to writer, and the returned string is always empty. The server test
	 * comes before is_view, so a server is never written as a View element.
	 */
	public String WriteToXml(FormattedXmlWriter writer, ArrayList<VideoStreamInfo> all_cameras, Boolean is_view)
			throws IOException, XMLStreamException {
		String Xml = "";
		if (isVideoServer()) {
			writer.writeStartElement(VIDEO_SERVER_ELEM);
			writer.writeAttribute(NAME_ATTR, getURL());
			writer.writeAttribute(FRIENDLY_NAME_ATTR, getFriendlyName());
			if (this.serverType != null)
				writer.writeAttribute(TYPE_ATTR, this.serverType);
			if (this.parameters != null)
				writer.writeAttribute(PARAMETERS_ATTR, this.parameters);
			// user and password default to empty strings, so these attributes are written as empty
			// values unless a setter has stored null.
			if (this.user != null)
				writer.writeAttribute(USERNAME_ATTR, this.user);
			if (this.password != null)
				writer.writeAttribute(PASSWORD_ATTR, this.password);
			for(VideoStreamInfo subView : getChildList()) {
				// Children are written as View elements with their friendly name and pan, tilt and
				// zoom. A child's composite URL and pipe ID are not written; parsing builds them
				// again on load.
				subView.WriteToXml(writer, all_cameras, true);
			}
			writer.writeEndElement();
		} else if (is_view) {
			writer.writeStartElement(VIEW_ELEM);
			writer.writeAttribute(NAME_ATTR, getFriendlyName());
			writer.writeAttribute(PAN_ATTR, String.valueOf(getPan()));
			writer.writeAttribute(TILT_ATTR, String.valueOf(getTilt()));
			writer.writeAttribute(ZOOM_ATTR, String.valueOf(getZoom()));
			writer.writeEndElement();
		} else if (cameraType.equals("Context Camera")) {
			writer.writeStartElement(VIDEO_STREAM_ELEM);
			writer.writeAttribute(CAMERA_TYPE_ATTR, getCameraType());
			// The Name attribute gets friendlyName, which parsing had set from Name, so a parsed
			// context camera writes back the same value.
			writer.writeAttribute(NAME_ATTR, getFriendlyName());
			writer.writeAttribute(DIRECTION_ATTR, getDirection());
			writer.writeAttribute(URL_ATTR, getURL());
			writer.writeAttribute(CC_USERNAME_ATTR, getUser());
			writer.writeAttribute(CC_PASSWORD_ATTR, getPassword());
			writer.writeAttribute(CC_REGION_ORIGIN_XY_ATTR, getRegionOriginXY());
			writer.writeAttribute(CC_REGION_DIMENSION_WH_ATTR, getRegionDimensionWH());
			writer.writeAttribute(CC_REFRESH_RATE, getRefreshRate());
			writer.writeEndElement();
	
		} else if (cameraType.equals("Multiview Context Camera")) {
			writer.writeStartElement(VIDEO_STREAM_ELEM);
			writer.writeAttribute(CAMERA_TYPE_ATTR, getCameraType());
			writer.writeAttribute(FRIENDLY_NAME_ATTR, getFriendlyName());
			writer.writeAttribute(URL_ATTR, getURL());
			writer.writeAttribute(CC_USERNAME_ATTR, getUser());
			writer.writeAttribute(CC_PASSWORD_ATTR, getPassword());
			writer.writeAttribute(CC_REFRESH_RATE, getRefreshRate());
			// The Views element wraps all ContextCameraView entries. The first end call below
			// closes Views and the second closes VideoStream, so that order must be kept.
			writer.writeStartElement(VIEWS_ELEM);
			for(VideoStreamViewsInfo multiView : getChildViewList()) {
				writer.writeStartElement(MVCC_VIEW_ELEM);
				writer.writeAttribute(MVCC_NAME_ATTR, multiView.mvcc_Name);
				writer.writeAttribute(MVCC_DIRECTION_ATTR, multiView.mvcc_Direction);
				writer.writeAttribute(MVCC_PHASES_ATTR, multiView.mvcc_Phases);
				writer.writeAttribute(MVCC_REGION_ORIGIN_XY_ATTR, multiView.mvcc_RegionOriginXY);
				writer.writeAttribute(MVCC_REGION_DIMENSION_WH_ATTR, multiView.mvcc_RegionDimensionWH);
				writer.writeEndElement();
			}
		   	writer.writeEndElement();
			writer.writeEndElement();
	
		} else {
			writer.writeStartElement(VIDEO_STREAM_ELEM);
			writer.writeAttribute(NAME_ATTR, getURL());
			writer.writeAttribute(FRIENDLY_NAME_ATTR, getFriendlyName());
			// A camera with an empty type is written with a fixed default type name, so saving and
			// reloading it gives a non-empty type.
			String camera_type = getCameraType().isEmpty() ? "Samsung Visible" :  getCameraType();
			writer.writeAttribute(CAMERA_TYPE_ATTR, camera_type);
			// CameraIP is written only for this one camera type and is left out for all others.
			if (getCameraType().equals("Bosch Visible")) {
				writer.writeAttribute(CAMERA_IP_ATTR, getCameraIP());
			}
			writer.writeAttribute(CAMERA_RTSP_PORT_ATTR, getCameraRTSPPort());
			writer.writeAttribute(CAMERA_HTTP_PORT_ATTR, getCameraHTTPPort());
			writer.writeEndElement();
		}
		return Xml;
	}
	
	public void setVideoPipeID(int videoPipeID) {
		VideoPipeID = videoPipeID;
	}

	public int getVideoPipeID() {
		return VideoPipeID;
	}

	/**
	 * Does no check on the value: server views hold null here, and getIP and setIP rely on what is
	 * stored.
	 */
	public void setURL(String uRL) {
		URL = uRL;
	}

	public String getURL() {
		return URL;
	}

	public void setPan(float pan) {
		this.pan = pan;
	}

	public float getPan() {
		return pan;
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
	}

	public float getTilt() {
		return tilt;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public float getZoom() {
		return zoom;
	}
	
	public String getCameraType() {
		return cameraType;
	}

	public void setCameraType(String cameraType) {
		this.cameraType = cameraType;
	}
	
	public String getCameraIP() {
		return cameraIP;
	}
	
	/**
	 * Uses the same exact, case-sensitive string as the parser and WriteToXml, so a type differing
	 * only in case is treated as a plain stream.
	 */
	public boolean isContextCamera() {
		return this.cameraType.equals("Context Camera");
	}
	
	public boolean isMultiViewCamera() {
		return this.cameraType.equals("Multiview Context Camera");
	}

	public void setCameraIP(String cameraIP) {
		this.cameraIP = cameraIP;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public boolean isVideoServer() {
		return videoServer;
	}

	public void setVideoServer(boolean videoServer) {
		this.videoServer = videoServer;
	}

	public String getVideoServerType() {
		return this.serverType;
	}

	public void setVideoServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getParameters() {
		return this.parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setIP(String ipAddress)
		throws MalformedURLException
	{
		// Get the current URL.
		URL hostURL = new URL(getURL());
		
		// Create the new URL.
		URL modifiedURL = new URL(hostURL.getProtocol(),
								  ipAddress,
								  hostURL.getPort(),
								  hostURL.getFile());
		
		// Set the URL.
		setURL(modifiedURL.toString());
	}
	
	/**
	 * Returns null instead of throwing when the stored URL cannot be parsed, including when it is
	 * null, as it is for server views.
	 */
	public String getIP()
	{
		try {
			// Get the current URL.
			URL hostURL = new URL(getURL());
			
			// Return the host.
			return hostURL.getHost();
		}
		catch (Exception e) {
			// Just return null.
			return null;
		}
	}

	/**
	 * Only the context-camera branch of the parser fills this; every other kind keeps an empty
	 * string.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getRegionOriginXY() {
		return regionOriginXY;
	}

	public void setRegionOriginXY(String regionOriginXY) {
		this.regionOriginXY = regionOriginXY;
	}

	public String getRegionDimensionWH() {
		return regionDimensionWH;
	}

	public void setRegionDimensionWH(String regionDimensionWH) {
		this.regionDimensionWH = regionDimensionWH;
	}

	/**
	 * Kept as the raw attribute string and written back unchanged; it is never parsed as a number.
	 */
	public String getRefreshRate() {
		return refreshRate;
	}
	
	public void setRefreshRate(String refreshRate) {
		this.refreshRate = refreshRate;
	}	
	
	public int getCameraRTSPPort() {
		return m_cameraRTSPPort;
	}
	public void setCameraRTSPPort(int rtspPort) {
		m_cameraRTSPPort = rtspPort;
	}
	
	public int getCameraHTTPPort() {
		return m_cameraHTTPPort;
	}
	public void setCameraHTTPPort(int httpPort) {
		m_cameraHTTPPort = httpPort;
	}
	
	//
	// VideoStreamViews Class:
	//
	// This is used to hold multi-view info for a single camera
	//
	public static class VideoStreamViewsInfo extends VideoStreamInfo
	{
		public String mvcc_Name = "";
		private String mvcc_Direction = "";
		/**
		 * Stored as the raw attribute text and written back unchanged, with no parsing of the
		 * phase values.
		 */
		public String mvcc_Phases = "";
		private String mvcc_RegionOriginXY = "";
		private String mvcc_RegionDimensionWH = "";
		
		/**
		 * Reads nothing from topNode. The outer parser sets every field through the setters right
		 * after construction.
		 */
		public VideoStreamViewsInfo(Node topNode) 
			throws Exception
		{
		}
		
		public VideoStreamViewsInfo()
		{
		}

		public void setmvcc_Name(String Name) {
			mvcc_Name = Name;
		}
		
		public String getmvcc_Name() {
			return mvcc_Name;
		}

		public void setmvcc_Phases(String Phases) {
			mvcc_Phases = Phases;
		}
		
		public String getmvcc_Phases() {
			return mvcc_Phases;
		}

		public void setmvcc_RegionOriginXY(String RegionOriginXY) {
			mvcc_RegionOriginXY = RegionOriginXY;
		}
		
		public String getmvcc_RegionOriginXY() {
			return mvcc_RegionOriginXY;
		}

		public void setmvcc_RegionDimensionWH(String RegionDimensionWH) {
			mvcc_RegionDimensionWH = RegionDimensionWH;
		}
		
		public String getmvcc_RegionDimensionWH() {
			return mvcc_RegionDimensionWH;
		}

		public void setmvcc_Direction(String direction) {
			this.mvcc_Direction = direction;
		}
		
		public String getmvcc_Direction() {
			return mvcc_Direction;
		}
	}	
}
