/*
 * Holds one intersection's configuration: camera streams, four approach directions with their
 * phases and detection devices, extra intersection attributes and NTP settings. ReadFromXml parses
 * a document into these fields and then checks that video detection devices and IP camera streams
 * name each other one to one. WriteToXml writes the same fields back in the same element layout.
 * The phase helpers map external phase numbers 1 to 8 onto fixed internal phases per direction to
 * find conflicts. The camera and direction methods edit the camera list and the directions' phases
 * and devices together, so neither side keeps references to something removed.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.FormattedXmlWriter;
import com.belletro.insync.exception.ValidationException;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IntersectionConfiguration implements Serializable
{
	private static final String INTERSECTION_XML_VERSION = "1";

   /**
    * Set by ReadFromXml from the intersection element's name attribute, which falls back to "New
    * Intersection" when absent.
    */
   private String IntersectionName = "";
   private String IntersectionId = "";
   /**
    * Name/value pairs for every intersection attribute other than name and id; WriteToXml writes
    * them back so unknown attributes survive a read and write.
    */
   private ArrayList<String[]> OtherAttributes = new ArrayList<>();

   private ArrayList<VideoStreamInfo> CameraInfo = new ArrayList<>();

	/**
	 * MAX_NUMBER_DIRECTIONS is a static constant, so it is already set when this instance field is
	 * created even though it is declared further down.
	 */
	private String[] DirectionName = new String[MAX_NUMBER_DIRECTIONS];
   /**
    * Slot order matches NORTH_DIRECTION to WEST_DIRECTION (0 to 3); ReadFromXml replaces a slot
    * only when the XML has a direction with that name, so other slots keep their current value.
    */
   private DirectionConfiguration[] DirectionInfos = {new DirectionConfiguration("North"),
		new DirectionConfiguration("South"), new DirectionConfiguration("East"), new DirectionConfiguration("West")};
   public String ConfigurationTimeStamp = "";
   /**
    * Fixed default until ReadFromXml converts the root TimeStamp attribute; Copy clones it so the
    * two objects never share one Calendar.
    */
   public Calendar ConfigurationChangeTime = new GregorianCalendar(1, 0, 1);
   public String testout = "";
	       
   private static final String DIRECTION_ELEM = "Direction";
   private static final String WEST_DIR = "West";
   private static final String EAST_DIR = "East";
   private static final String SOUTH_DIR = "South";
   private static final String NORTH_DIR = "North";
   private static final String INTERSECTION_NAME_ATTR = "name";
   private static final String INTERSECTION_ID_ATTR = "id";
   private static final String INTERSECTION_ELEM = "Intersection";
   public static final String FRIENDLY_NAME_ATTR = "FriendlyName";
   public static final String NAME_ATTR = "Name";
   public static final String VIDEO_STREAM_SETTINGS_ELEM = "VideoStreamSettings";
   public static final String VIDEO_STREAM_ELEM = "VideoStream";
    private static final String TIME_STAMP_ATTR = "TimeStamp";
    private static final String VERSION_ATTR = "version";
    private static final String NTP_ELEM = "NTP";
    private static final String NTP_IP_ATTR = "IP";
    private static final String NTP_IS_SERVER_ATTR = "IsServer";
    private static final String PANAMORPHIC_NAME = "Immervision";
    public static final String CONTEXT_CAMERA_TYPE = "Context Camera";
    public static final String MULTIVIEW_CAMERA_TYPE = "Multiview Context Camera";


	/**
	 * Deep copy: attribute pairs go into new arrays, cameras and directions are cloned, and the
	 * calendar is cloned, so later edits to either object do not reach the other.
	 */
	public void Copy(IntersectionConfiguration other)
	{
	   this.setIntersectionName(other.getIntersectionName());
	   this.setIntersectionId(other.getIntersectionId());
	   // Cleared first so the copy replaces this object's attributes instead of adding to them.
	   OtherAttributes.clear();
	   if (other.OtherAttributes.size() > 0) {
		   for (int i = 0; i < other.OtherAttributes.size(); i++) {
			   String[] pair = new String[2];
			   pair[0] = other.OtherAttributes.get(i)[0];
			   pair[1] = other.OtherAttributes.get(i)[1];
			   OtherAttributes.add(pair);
		   }
	   }
		this.getCameraInfo().clear();
	   if (other.getCameraInfo().size() > 0) {
		   for (int i = 0; i < other.getCameraInfo().size(); i++) {
			   this.getCameraInfo().add(other.getCameraInfo().get(i).clone());
		   }
	   }
	   for (int i = 0; i < MAX_NUMBER_DIRECTIONS; i++)
		   this.DirectionName[i] = other.DirectionName[i];
		for (int i = 0; i < MAX_NUMBER_DIRECTIONS; i++)
		{
			// A null direction slot stays null in the copy instead of being cloned.
			if (other.getDirectionInfos()[i] != null)
		      this.getDirectionInfos()[i] = other.getDirectionInfos()[i].clone();
			else
			   this.getDirectionInfos()[i] = null;
		}
      ConfigurationTimeStamp = other.ConfigurationTimeStamp;
      ConfigurationChangeTime = (Calendar) other.ConfigurationChangeTime.clone();
      ntpIP = other.ntpIP;
      ntpIsServer = other.ntpIsServer;
	}

   /**
    * Returns "" on success or a message from document parsing; validation failures come out as
    * ValidationException and parse or I/O errors as RuntimeException carrying the parser's
    * message.
    */
   public String ReadFromXml(InputSource input)
   {
      String heldMessage = "";
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Keep the parser from resolving external entities and DTDs
      try
      {
         // If the parser rejects any of these features, the catch below lets parsing go on with
         // the parser's own defaults.
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (ParserConfigurationException e)
      {
         // Parser does not support these features; continue with its defaults
      }
      dbf.setXIncludeAware(false);
      dbf.setExpandEntityReferences(false);
      Document document = null;
      DocumentBuilder docbuild;
      try
      {
         docbuild = dbf.newDocumentBuilder();
      } catch (ParserConfigurationException e)
      {
         throw new RuntimeException("Unable to load XML parser.");
      }
      try
      {
         document = docbuild.parse(input);
         heldMessage = ReadFromXml(document);
         // Validation runs only when reading raised no message, so an unknown direction is
         // reported without the camera cross-check.
         if (heldMessage.isEmpty()) {
            heldMessage = validateIntersection();
         }
         return heldMessage;
      }
      catch (SAXException e)
      {
         throw new RuntimeException("Unable to load configuration as XML.  " + e.getMessage());
      }
      catch (IOException e)
      {
         throw new RuntimeException("Unable to load configuration as XML.  " + e.getMessage());
      }
      catch (XMLStreamException e)
      {
         throw new RuntimeException("Unable to load configuration as XML.  " + e.getMessage());
      }
   }

	/**
	 * Either returns "" or throws; it never returns a message. Example: streams A and B with video
	 * devices only for A passes the first loop, but B is not covered, so the final check throws
	 * the mismatch error.
	 */
	private String validateIntersection() {
		List<String> streamNames = new ArrayList<>();
		// Split out IP streams (non-server)
		for (VideoStreamInfo stream : CameraInfo) {
			// Video servers and context or multiview cameras are not required to have a matching
			// video detection device.
			if (!stream.isVideoServer() && !stream.getCameraType().equals(CONTEXT_CAMERA_TYPE) &&
					!stream.getCameraType().equals(MULTIVIEW_CAMERA_TYPE)) {
				streamNames.add(stream.getFriendlyName());
			}
		}

		List<String> videoDeviceNames = new ArrayList<>();
		for (DirectionConfiguration direction : DirectionInfos) {
			// Get the list of cameras referenced by the direction's videodevices
			for (AbstractDetectionDevice device : direction.DetectionDevices) {
				if (device instanceof VideoDetectionDevice) {
					// Each video device must name one of the collected streams, otherwise
					// validation fails right away with that device's name.
					if (!streamNames.contains(device.getFriendlyName())) {
						throw new ValidationException("No camera stream defined for video device " + device.getFriendlyName());
					}
					videoDeviceNames.add(device.getFriendlyName());
				}
			}
		}

		// Checking containment both ways means every collected stream must be used by some device
		// and every device must name a stream; duplicate names count once.
		if (streamNames.containsAll(videoDeviceNames) && videoDeviceNames.containsAll(streamNames)) {
			return "";
		} else {
			throw new ValidationException("Mismatch between video streams and camera devices.");
		}
	}

   /**
    * Walks the root element's direct children; unrecognised elements are ignored, and fields whose
    * element is missing keep their current values.
    */
   public String ReadFromXml(Document document) throws XMLStreamException
   {
      String heldMessage = "";

      Node documentElement = document.getDocumentElement();
      if (documentElement == null)
         return "Document element null in IntersectionConfiguration.ReadFromXml";
      ConfigurationTimeStamp  = ConfigureUtility.getAttribute(TIME_STAMP_ATTR, documentElement.getAttributes(), "");
      ConfigurationChangeTime = ConfigureUtility.ConvertTimeStampToDateTime(ConfigurationTimeStamp);
      for (Node currentNode = documentElement.getFirstChild(); currentNode != null;
           currentNode = currentNode.getNextSibling())
      {
         if (currentNode.getNodeType() == Node.ELEMENT_NODE)
         {
            String nodeName = currentNode.getNodeName();
            if (nodeName.equals(VIDEO_STREAM_SETTINGS_ELEM))
            {
               // The camera list is replaced, not merged, each time a VideoStreamSettings element
               // is met.
               getCameraInfo().clear();
               for (Node childNode = currentNode.getFirstChild(); childNode != null;
                    childNode = childNode.getNextSibling())
                  try {
                     // Any child whose VideoStreamInfo constructor throws, such as whitespace text
                     // nodes or malformed entries, is skipped silently.
                     VideoStreamInfo vsi = new VideoStreamInfo(childNode);
                     getCameraInfo().add(vsi);
                  } catch (Exception e) {
                  }

                // After all cameras are loaded, each camera's child entries pass their view data
                // to every top-level camera with the same URL; this must follow the full load so
                // children can match cameras listed later.
                for (VideoStreamInfo vsi_parent : getCameraInfo()) {
                    for (VideoStreamInfo child : vsi_parent.getChildList()) {
                        for (VideoStreamInfo vsi : getCameraInfo()) {
                            if (vsi.getURL().equals(child.getURL())) {
                                vsi.CopyViewData(child);
                            }
                        }
                    }
                }
            }
            else if (nodeName.equals(INTERSECTION_ELEM))
            {
               NamedNodeMap atts = currentNode.getAttributes();
               Node nameNode = atts.getNamedItem(INTERSECTION_NAME_ATTR);
               String intName = nameNode != null ? nameNode.getNodeValue() : null;
               if (intName == null)
                  intName = "New Intersection";
               setIntersectionName(intName);
               // Id defaults to "" when the attribute is missing, unlike the name, which gets a
               // placeholder.
               String intId = "";
               if (atts.getNamedItem(INTERSECTION_ID_ATTR) != null)
                  intId = atts.getNamedItem(INTERSECTION_ID_ATTR).getNodeValue();
               setIntersectionId(intId);
               int numberAtts = atts.getLength();
                for (int i=0; i<numberAtts; i++)
                {
                	Node attNode = atts.item(i);
                   String attName = attNode.getNodeName();
                   String attValue = attNode.getNodeValue();
                   // Pairs are appended to whatever the list already holds; name and id are left
                   // out because they are written separately.
                   if ((!attName.equals(INTERSECTION_NAME_ATTR)) && (!attName.equals(INTERSECTION_ID_ATTR)))
                   {
                      String[] pair = new String[2];
                      pair[0] = attName;
                      pair[1] = attValue;
                      OtherAttributes.add(pair);
                   }
                }
            	for (Node childNode = currentNode.getFirstChild(); childNode != null;
                    childNode = childNode.getNextSibling())
               	if (childNode.getNodeType() == Node.ELEMENT_NODE)
               	{
                    String nodeName2 = childNode.getNodeName();                 
                    if (nodeName2.equals(DIRECTION_ELEM))
                    {
                        // The direction's Name picks its slot; a direction element with any other
                        // name returns a message at once and leaves the remaining children unread.
                        DirectionConfiguration newDirection = new DirectionConfiguration(childNode);
                        if (NORTH_DIR.equals(newDirection.Name))
                        	getDirectionInfos()[NORTH_DIRECTION] = newDirection;
                        else if (SOUTH_DIR.equals(newDirection.Name))
                        	getDirectionInfos()[SOUTH_DIRECTION] = newDirection;
                        else if (EAST_DIR.equals(newDirection.Name))
                        	getDirectionInfos()[EAST_DIRECTION] = newDirection;
                        else 
                        {
                        	if (WEST_DIR.equals(newDirection.Name))
                        		getDirectionInfos()[WEST_DIRECTION] = newDirection;
                        	else
                        		return "Unknown direction in configuration"; 
                        }
                    }
				}
            } else if (nodeName.equals(NTP_ELEM)) {
                NamedNodeMap atts = currentNode.getAttributes();
                // When the NTP element is present, a missing IP or IsServer attribute falls back
                // to the defaults given here (IsServer true); when it is absent, the current NTP
                // fields stay as they are.
                ntpIP = ConfigureUtility.getAttribute(NTP_IP_ATTR, atts, "127.0.0.1");
                ntpIsServer = ConfigureUtility.getAttribute(NTP_IS_SERVER_ATTR, atts, true);
            }
         }
      }
      return heldMessage;
   }

   public static final boolean m_bUseFauxDetectors = true;

   /**
    * Writes the root element, then optional NTP, camera settings, and the intersection with its
    * directions; any exception is printed and returned as "Error writing: ...", and success
    * returns "".
    */
   public String WriteToXml(Writer output)
   {
      String heldMessage = "";
      try
      {
         FormattedXmlWriter writer = new FormattedXmlWriter(output);
         writer.writeStartElement("TraVisConfiguration");
         writer.writeAttribute(TIME_STAMP_ATTR, ConfigurationTimeStamp);
         writer.writeAttribute(VERSION_ATTR, INTERSECTION_XML_VERSION);

         // NTP is written only when an IP is set, so an empty ntpIP leaves the element out and a
         // later read keeps its previous NTP values.
         if ( ! ntpIP.isEmpty()) {
             writer.writeStartElement(NTP_ELEM);
             writer.writeAttribute(NTP_IP_ATTR, ntpIP);
             writer.writeAttribute(NTP_IS_SERVER_ATTR, ntpIsServer ? "True" : "False");
             writer.writeEndElement();
         }

         // Write out the camera info
         writer.writeStartElement(VIDEO_STREAM_SETTINGS_ELEM);
         for (VideoStreamInfo camera : getCameraInfo()) {
                // Each camera gets the whole camera list along with the writer.
                camera.WriteToXml(writer,getCameraInfo());
         }
         writer.writeEndElement();
         // Write the intersection info
         writer.writeStartElement(INTERSECTION_ELEM);
         writer.writeAttribute(INTERSECTION_NAME_ATTR,getIntersectionName());
         writer.writeAttribute(INTERSECTION_ID_ATTR,getIntersectionId());
         for (int i=0; i<OtherAttributes.size(); i++)
            writer.writeAttribute(OtherAttributes.get(i)[0], OtherAttributes.get(i)[1]);

         // Null direction slots are skipped, so a later read keeps whatever that slot held before.
         for (int dirNum=0; dirNum<MAX_NUMBER_DIRECTIONS; dirNum++)
            if (getDirectionInfos()[dirNum] != null)
               getDirectionInfos()[dirNum].WriteToXmlInclFaux(writer);
         // The first end closes the intersection element and the second closes the root element.
         writer.writeEndElement();
         writer.writeEndElement();
         writer.writeEndDocument();
         writer.close();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         heldMessage = "Error writing: " + ex.getMessage();
      }
      return heldMessage;
   }

   /**
    * Indexes into DirectionInfos; getDirectionIndex maps direction names to these values.
    */
   public static final int NORTH_DIRECTION = 0;
   public static final int SOUTH_DIRECTION = 1;
   public static final int EAST_DIRECTION = 2;
   public static final int WEST_DIRECTION = 3;

   /**
    * Indexed by direction index plus one; entry 0 is unused. For example, South (1) reads entry 2,
    * giving internal through phase 6, and the left table gives internal phase 1.
    */
   private static final int[] DIRECTION_TO_THROUGH_INT_PHASE = {0, 2, 6, 8, 4};
   private static final int[] DIRECTION_TO_LEFT_INT_PHASE = {0, 5, 1, 3, 7};
   /**
    * Indexed by internal phase and holds direction index plus one. Internal 6 gives 2, so
    * getExternalPhase subtracts one to get South (1), which inverts the two tables above.
    */
   private static final int[] INT_PHASE_TO_DIRECTION_INDEX = {0, 2, 1, 3, 4, 1, 2, 4, 3};

   public enum CompatibilityProblem
   {
      None,
      InternalDifferentlyAssigned,
      ExternalUsedElsewhere,
   }

   public static Collection<Integer> getTurnPhaseNumbers()
   {
      return Arrays.asList(1, 3, 5, 7);
   }

   public static Collection<Integer> getThroughPhaseNumbers()
   {
      return Arrays.asList(2, 4, 6, 8);
   }

   /**
    * Starts from phases 1 to 8 and removes every number already used by a phase of any direction;
    * the result is sorted ascending.
    */
   public TreeSet<Integer> getUnusedPhaseNumbers()
   {
      TreeSet<Integer> availablePhases = new TreeSet<>(Arrays.asList(1, 2, 3, 4, 5, 6,
         7, 8));
      for (DirectionConfiguration direction : getDirectionInfos())
         for (PhaseInfo phase : direction.PhaseInfos)
            availablePhases.remove(phase.PhaseNumber);
      return availablePhases;
   }

   /**
    * Example: with unused {1, 2, 5, 6}, a direction that already has a left turn gets {2, 6}, and
    * if it also has a through movement it gets {}.
    */
   public TreeSet<Integer> getAvailablePhasesForDirection(DirectionConfiguration direction)
   {
      TreeSet<Integer> availablePhaseNumbers = getUnusedPhaseNumbers();
      if (direction.hasLeftTurn())
         removeOddPhases(availablePhaseNumbers);
      if (direction.hasThrough())
         removeEvenPhases(availablePhaseNumbers);
      return availablePhaseNumbers;
   }

   /**
    * With include_existing, the direction's own phase numbers are added back, so its current
    * choices stay selectable.
    */
   public TreeSet<Integer> getAvailablePhasesForDirectionLane(DirectionConfiguration direction, boolean include_existing)
   {
      TreeSet<Integer> phaseSet = getAvailablePhasesForDirection(direction);
      if (include_existing) {
         phaseSet.addAll(direction.getPhaseNumbers());
      }
      return phaseSet;
   }

   private void removeEvenPhases(TreeSet<Integer> phaseList)
   {
      for (Iterator<Integer> i = phaseList.iterator(); i.hasNext(); ) {
         Integer phaseNum = i.next();
         if ((phaseNum % 2) == 0)
            i.remove();
      }
   }
   
   private void removeOddPhases(TreeSet<Integer> phaseList)
   {
      for (Iterator<Integer> i = phaseList.iterator(); i.hasNext(); ) {
         Integer phaseNum = i.next();
         if ((phaseNum % 2) != 0)
            i.remove();
      }
   }

   /**
    * Odd external phases count as left turns and even ones as through. Example: East (2) with
    * external phase 3 reads DIRECTION_TO_LEFT_INT_PHASE[3], giving internal 3; with phase 4 it
    * reads the through table and gives 8.
    */
   private int getInternalPhaseFromExternal(DirectionConfiguration direction, int externalPhase)
   {
      boolean isLeft = (externalPhase % 2) == 1;
      int internalPhase = 0;
      if (isLeft)
         internalPhase = DIRECTION_TO_LEFT_INT_PHASE[getDirectionIndex(direction.Name) + 1];
      else
         internalPhase = DIRECTION_TO_THROUGH_INT_PHASE[getDirectionIndex(direction.Name) + 1];
      return internalPhase;
   }

   /**
    * Any name other than the four directions falls back to NORTH_DIRECTION.
    */
   private int getDirectionIndex(String name)
   {
      if (SOUTH_DIR.equals(name))
         return SOUTH_DIRECTION;
      if (NORTH_DIR.equals(name))
         return NORTH_DIRECTION;
      if (EAST_DIR.equals(name))
         return EAST_DIRECTION;
      if (WEST_DIR.equals(name))
         return WEST_DIRECTION;
      return NORTH_DIRECTION;
   }

   /**
    * Maps the external phase to the direction's fixed internal phase, then sees which external
    * phase that internal slot already holds. Example: South with external 3 gives internal 1; if
    * South's first odd phase is 3 the result is None, if it is 5 the result is
    * InternalDifferentlyAssigned, and if South has no odd phase but any direction uses 3, the
    * result is ExternalUsedElsewhere.
    */
   public CompatibilityProblem CheckDirectionExternalPhaseCompatibilityProblem(DirectionConfiguration direction,
          int externalPhase)
   {
      int internalPhase = getInternalPhaseFromExternal(direction, externalPhase);
      int checkExtPhase = getExternalPhase(internalPhase);
      if (checkExtPhase == externalPhase)
         return CompatibilityProblem.None;
      if (checkExtPhase != 0)
         return CompatibilityProblem.InternalDifferentlyAssigned;
      else
      {
         int checkIntPhase = getInternalPhase(externalPhase);
         if (checkIntPhase != 0)
            return CompatibilityProblem.ExternalUsedElsewhere;
      }
      return CompatibilityProblem.None;
   }

   /**
    * Returns the number of the first phase in the owning direction with the same odd/even parity
    * as the internal phase, or 0 when there is none.
    */
   private int getExternalPhase(int internalPhase)
   {
      int directionIndex = INT_PHASE_TO_DIRECTION_INDEX[internalPhase] - 1;
      DirectionConfiguration direction = getDirectionInfos()[directionIndex];

      int extPhase = 0;
      for (PhaseInfo phase : direction.PhaseInfos)
      {
         if ((internalPhase % 2) == (phase.PhaseNumber % 2))
         {
            extPhase = phase.PhaseNumber;
            break;
         }
      }
      return extPhase;
   }

   /**
    * The break leaves only the inner loop, so if several directions use the external phase, the
    * last match sets the result; 0 means no direction uses it.
    */
   private int getInternalPhase(int externalPhase)
   {
      int intPhase = 0;
      for (DirectionConfiguration direction : getDirectionInfos())
	      for (PhaseInfo phase : direction.PhaseInfos)
		      if (phase.PhaseNumber == externalPhase)
			   {
			      intPhase = getInternalPhaseFromExternal(direction, externalPhase);
			         break;
			   }
      return intPhase;
   }

   public void setIntersectionName(String intersectionName)
   {
	   IntersectionName = intersectionName;
   }

   public String getIntersectionName()
   {
	   return IntersectionName;
   }

   public void setIntersectionId(String id)
   {
	   IntersectionId = id;
   }

   public String getIntersectionId()
   {
	   return IntersectionId;
   }

   public void setDirectionInfos(DirectionConfiguration[] directionInfos)
   {
	   DirectionInfos = directionInfos;
   }

   public DirectionConfiguration[] getDirectionInfos()
   {
	   return DirectionInfos;
   }

   public void setCameraInfo(ArrayList<VideoStreamInfo> cameraInfo)
   {
	   CameraInfo = cameraInfo;
   }

   public ArrayList<VideoStreamInfo> getCameraInfo()
   {
	   return CameraInfo;
   }

	/**
	 * Returns the first camera whose friendly name matches exactly, or null.
	 */
	public VideoStreamInfo findCameraInfo(String cameraFriendlyName)
	{
		for (VideoStreamInfo vsi : getCameraInfo()) {
			if (vsi.getFriendlyName().equals(cameraFriendlyName)) {
				return vsi;
			}
		}
		return null;
	}

    /**
     * Only one camera with the fixed panamorphic friendly name is allowed; addPanamorphicCamera
     * makes the same check.
     */
    public boolean isPanamorphicCreatable() {
        if (findCameraInfo("Immervision") != null) {
            return false;
        }
        return true;
    }

    public VideoStreamInfo findCameraType(String cameraType)
    {
        for (VideoStreamInfo vsi : getCameraInfo()) {
            if (vsi.getCameraType().equals(cameraType)) {
                return vsi;
            }
        }
        return null;
    }

    public boolean isMultiViewCameraCreatable() {
        if (findCameraType(MULTIVIEW_CAMERA_TYPE) != null) {
            return false;
        }
        return true;
    }

    /**
     * Holds at most one entry: the panamorphic camera, and only when its parameters equal
     * "/panomorph".
     */
    public ArrayList<VideoStreamInfo> getPanamorphicList()
    {
        ArrayList<VideoStreamInfo> list = new ArrayList<VideoStreamInfo>();
        if (findCameraInfo("Immervision") != null && findCameraInfo("Immervision").getParameters().equals("/panomorph")) {
            list.add(findCameraInfo("Immervision"));
        }
        return list;
    }

    public ArrayList<VideoStreamInfo> getContextCameraList() {
        ArrayList<VideoStreamInfo> list = new ArrayList<VideoStreamInfo>();
        for (VideoStreamInfo vsi : getCameraInfo()) {
            if (vsi.getCameraType().equals(CONTEXT_CAMERA_TYPE)) {
                list.add(vsi);
            }
        }
        return list;
    }

    public ArrayList<VideoStreamInfo> getMultiViewCameraList() {
        ArrayList<VideoStreamInfo> list = new ArrayList<VideoStreamInfo>();
        for (VideoStreamInfo vsi : getCameraInfo()) {
            if (vsi.getCameraType().equals(MULTIVIEW_CAMERA_TYPE)) {
                list.add(vsi);
            }
        }
        return list;
    }

    /**
     * Returns an empty list for any camera that is not of the multiview type.
     */
    public ArrayList<VideoStreamInfo.VideoStreamViewsInfo> getMultiViewsList(VideoStreamInfo vsi) {
        ArrayList<VideoStreamInfo.VideoStreamViewsInfo> multiviewlist = new ArrayList<VideoStreamInfo.VideoStreamViewsInfo>();
        if (vsi.getCameraType().equals(MULTIVIEW_CAMERA_TYPE)) {
            for (VideoStreamInfo.VideoStreamViewsInfo views : vsi.getChildViewList()) {
                multiviewlist.add(views);
            }
        }
        return multiviewlist;
    }

   /**
    * Returns null without changing anything if the panamorphic camera already exists; otherwise it
    * appends a video server camera with default settings.
    */
   public VideoStreamInfo addPanamorphicCamera() {
       if (findCameraInfo("Immervision") != null) {
           return null;
       }
       VideoStreamInfo vsi = new VideoStreamInfo();
       vsi.setFriendlyName("Immervision");
       vsi.setVideoServer(true);
       vsi.setUser("admin");
       vsi.setURL("http://.../cgi-bin/video.cgi?msubmenu=jpg");
       vsi.setPassword("<PASSWORD>");
       vsi.setParameters("/panomorph");
       vsi.setVideoServerType("Panomorphic");
       getCameraInfo().add(vsi);
       return vsi;
   }

   /**
    * Appended with an empty friendly name and the context camera type, so the caller sets the name
    * afterwards.
    */
   public VideoStreamInfo addContextCamera() {
       VideoStreamInfo vsi = new VideoStreamInfo();
       vsi.setFriendlyName("");
       vsi.setURL("http://192.168.12.10/cgi-bin/snapshot.cgi");
       vsi.setUser("admin");
       vsi.setPassword("<PASSWORD>");
       vsi.setCameraType(CONTEXT_CAMERA_TYPE);
       getCameraInfo().add(vsi);
       return vsi;
   }

    /**
     * No friendly name is set here, so it keeps VideoStreamInfo's own default.
     */
    public VideoStreamInfo addMultiViewCamera() {
        VideoStreamInfo vsi = new VideoStreamInfo();
        vsi.setURL("http://10.102.1.17:9090");
        vsi.setUser("<USER>");
        vsi.setPassword("<PASSWORD>");
        vsi.setCameraType(MULTIVIEW_CAMERA_TYPE);
        getCameraInfo().add(vsi);
        return vsi;
    }

   /**
    * Removes the camera, then, unless it is a context or multiview camera, removes detector
    * references and detection devices that share its friendly name in every direction.
    */
   public void removeCameraInfo(VideoStreamInfo vsi) {
	   CameraInfo.remove(vsi);
	   for (DirectionConfiguration direction :  DirectionInfos)
	   {
		   for (Iterator<PhaseInfo> phaseIter = direction.PhaseInfos.iterator(); phaseIter.hasNext(); ) {
			   PhaseInfo phase = phaseIter.next();
			   for (Iterator<PhaseInfo.SubPhaseInfo> subphaseIter = phase.SubPhases.iterator(); subphaseIter.hasNext(); ) {
				   PhaseInfo.SubPhaseInfo subphase = subphaseIter.next();
				   for (Iterator<DetectorReference> iter = subphase.detectors.iterator(); iter.hasNext(); ) {
				   		DetectorReference reference = iter.next();
				   		if (reference.getName().equals(vsi.getFriendlyName()) &&
								!vsi.isContextCamera() && !vsi.isMultiViewCamera()) {
				   			iter.remove();
						}
				   }

				   // Empty subphases, and then phases left with no subphases, are pruned whatever
				   // the camera type, including ones that were already empty.
				   if (subphase.detectors.size() == 0) {
				   		subphaseIter.remove();
				   }
			   }

			   if (phase.SubPhases.size() == 0) {
			   		phaseIter.remove();
			   }
		   }

		   for (Iterator<AbstractDetectionDevice> iter = direction.DetectionDevices.iterator(); iter.hasNext(); ) {
		   		AbstractDetectionDevice device = iter.next();
				if (device.getFriendlyName().equals(vsi.getFriendlyName()) &&
	        			!vsi.isContextCamera() && !vsi.isMultiViewCamera()) {
					iter.remove();
				}
		   }
	   }
   }

   /**
    * Empties the direction's phases and devices and removes the cameras its video devices used;
    * the direction object stays in its slot. A null direction does nothing.
    */
   public void deleteDirection(DirectionConfiguration direction) {
       if (direction != null) {
           // Collect the video streams used by this direction's video detection devices
           List<String> camerasToRemove = new ArrayList<>();
           for (AbstractDetectionDevice device : direction.DetectionDevices) {
               if (device instanceof VideoDetectionDevice) {
                   camerasToRemove.add(device.getFriendlyName());
               }
           }
           // Clear out the phases
           direction.PhaseInfos.clear();
           // Delete all detection devices from this direction
           direction.DetectionDevices.clear();

           //Delete the video streams
           for (Iterator<VideoStreamInfo> cameraIter = CameraInfo.iterator(); cameraIter.hasNext(); ) {
               VideoStreamInfo camera = cameraIter.next();
               if (camerasToRemove.contains(camera.getFriendlyName())) {
                   cameraIter.remove();
               }
           }
       }
   }

    /**
     * A fixed value keeps serialized instances compatible across builds of this class.
     */
    private static final long serialVersionUID = -8331479917707296405L;

    private static final int MAX_NUMBER_DIRECTIONS = 4;
    /**
     * Boxed Boolean; ReadFromXml fills it only when an NTP element is present.
     */
    private Boolean ntpIsServer = false;
    private String ntpIP = "";

}
