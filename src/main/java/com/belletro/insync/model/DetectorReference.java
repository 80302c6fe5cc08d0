/*
 * Identifies one detector by device name plus an optional subdetector name, with a status and an
 * optional numeric detector id. A reference is built from a Detector XML element, from a device
 * and subdevice, or from a direction, where the chosen reference is one not yet assigned to any
 * subphase. WriteToXml writes it back as a Detector element. equals and hashCode use name,
 * subdetector and status, so references can be kept in hash sets, while sameDetectorAs matches on
 * name and subdetector only. The detectorId that gets written depends on state kept across calls
 * on the same instance, seeded from goodDetectorId on the first write.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.DetectorStatusType;
import com.belletro.configapplet.FormattedXmlWriter;
import com.belletro.util.comparator.NullFirstComparator;

import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

@SuppressWarnings("serial")
public class DetectorReference implements Serializable {

  private static final String DETECTOR_ELEM = "Detector";
  private static final String SUBDETECTOR_ATTR = "subdetector";
  private static final String STATUS_ATTR = "status";
  private static final String NAME_ATTR = "name";
  private static final String DETECTOR_ID_ATTR = "detectorId";

  /**
   * The last id that WriteToXml accepted or wrote; it is written in place of a current id that
   * fails validateDetectorId.
   */
  private String lastValidDetectorId = "";
  /**
   * True until the first WriteToXml call, which seeds lastValidDetectorId from getGoodAtspmDetId
   * and then clears this flag.
   */
  private boolean firstLoad = true;


  /**
   * Combines name, status and subdetector, the same three fields equals compares; detectorId and
   * goodDetectorId are left out, so references that differ only in ids are equal.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((status == null) ? 0 : status.hashCode());
    result = prime * result + ((subdetector == null) ? 0 : subdetector.hashCode());
    return result;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DetectorReference other = (DetectorReference) obj;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (subdetector == null) {
      if (other.subdetector != null)
        return false;
    } else if (!subdetector.equals(other.subdetector))
      return false;
    if (status != other.status)
      return false;
    return true;
  }

  private String name;
  private String subdetector;
  private DetectorStatusType status;
  private String detectorId;
  private String goodDetectorId;

  /**
   * Missing name, subdetector and detectorId attributes become "", and a missing status becomes
   * Default; goodDetectorId stays null.
   */
  public DetectorReference(Element detector) {
    NamedNodeMap atts = detector.getAttributes();
    name = ConfigureUtility.getAttribute(NAME_ATTR, atts, "");
    subdetector = ConfigureUtility.getAttribute(SUBDETECTOR_ATTR, atts, "");
    status = ConfigureUtility.getAttribute(STATUS_ATTR, atts, DetectorStatusType.Default);
    detectorId = ConfigureUtility.getAttribute(DETECTOR_ID_ATTR, atts, "");
  }

  /**
   * Used where references are filled in through setters; detectorId stays null, so WriteToXml
   * treats it as invalid and falls back to lastValidDetectorId.
   */
  protected DetectorReference()
  {
    name = "";
    subdetector = "";
    status = DetectorStatusType.Default;
  }

  @Override
  public String toString() {
    // Example: name "Cam1", subdetector "Z2", status Failed gives "Detector: Cam1/Z2 [Failed]";
    // subdetector must not be null because isEmpty is called on it directly.
    return "Detector: " + name + (subdetector.isEmpty() ? "" : "/")
        + subdetector + (getStatus() == DetectorStatusType.Failed ? " [Failed]" : "");
  }

  /**
   * Requires the direction to have at least one detector reference, or get(0) throws. Matches are
   * removed by equals, and the candidates carry Default status, so a subphase reference with
   * another status leaves its candidate in the set. When every candidate is used, the first list
   * entry is kept. Otherwise the pick follows HashSet order, not list order.
   */
  public DetectorReference(DirectionConfiguration direction) {
    List<DetectorReference> detectorReferences = direction.getDetectorReferences();
    DetectorReference newReference = detectorReferences.get(0);
    Set<DetectorReference> availableDetectors = new HashSet<DetectorReference>(detectorReferences);

    for (PhaseInfo phase : direction.PhaseInfos) {
      for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
        for (DetectorReference reference : subphase.detectors) {
          availableDetectors.remove(reference);
        }
      }
    }

    if (availableDetectors.size() > 0) {
      newReference = (DetectorReference) availableDetectors.toArray()[0];
    }

    name = newReference.name;
    subdetector = newReference.subdetector;
    status = DetectorStatusType.Default;
  }

  /**
   * The device's friendly name becomes the name; detectorId and goodDetectorId stay null.
   */
  public DetectorReference(AbstractDetectionDevice device, String subdevice) {
    name = device.getFriendlyName();
    subdetector = subdevice;
    status = DetectorStatusType.Default;
  }

  public DetectorReference(AbstractDetectionDevice device) {
    this(device, "");
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSubdetector() {
    return subdetector;
  }

  public void setSubdetector(String subdetector) {
    this.subdetector = subdetector;
  }

  /**
   * The name is always written; status is written only when it is set and not Default, and
   * subdetector only when it is non-empty.
   */
  public void WriteToXml(FormattedXmlWriter writer)
      throws IOException, XMLStreamException {

    writer.writeStartElement(DETECTOR_ELEM);

    writer.writeAttribute(NAME_ATTR, getName());
    if (getStatus() != null && getStatus() != DetectorStatusType.Default) {
      writer.writeAttribute(STATUS_ATTR, getStatus().toString());
    }
    String subdetector = getSubdetector();
    if (subdetector != null && !subdetector.isEmpty()) {
      writer.writeAttribute(SUBDETECTOR_ATTR, subdetector);
    }

    // only include the detectorId if one was supplied
    if(firstLoad == true) {
      // The good id may be null, in which case an invalid current id writes no attribute.
      lastValidDetectorId = getGoodAtspmDetId();
      firstLoad = false;
    }
    String detectorId = getAtspmDetId();
    // Cases: "12" is written and remembered; "" writes nothing and is remembered, so later invalid
    // ids also write nothing; "300", "abc" or null write the remembered id, such as "12", if one
    // exists.
    boolean valid = validateDetectorId(detectorId);

    if(valid == true && !detectorId.trim().isEmpty()) {
      writer.writeAttribute(DETECTOR_ID_ATTR, detectorId);
      lastValidDetectorId = detectorId;
    }
    else if(valid == true && detectorId.trim().isEmpty()) {
      // user is trying to delete an ID, there are no restrictions on this, just accept
      // whatever user has entered
      lastValidDetectorId = detectorId;
    }
    // if invalid then print the last valid detector ID.  If there was never one, then just
    // treat like a new entry
    else if(valid == false && lastValidDetectorId != null && !lastValidDetectorId.trim().isEmpty()) {
      writer.writeAttribute(DETECTOR_ID_ATTR, lastValidDetectorId);
    }

    writer.writeEndElement();
  }

  /**
   * Example: "Cam1" with subdetector "Z2" gives "Cam1/Z2"; with an empty or null subdetector, just
   * "Cam1".
   */
  public String getCompoundName() {
    String compoundName = name;
    if (subdetector != null && !subdetector.isEmpty()) {
      compoundName += "/" + subdetector;
    }
    return compoundName;
  }

  /**
   * Ignores status and both ids, unlike equals; DirectionConfiguration uses it to find the
   * references to drop when a device or subdevice is removed.
   */
  public boolean sameDetectorAs(DetectorReference other) {
    Comparator<String> stringComparator = new NullFirstComparator<>();
    if (stringComparator.compare(name, other.name) != 0) {
      return false;
    }
    if (stringComparator.compare(subdetector, other.subdetector) != 0) {
      return false;
    }
    return true;
  }

  public void setStatus(DetectorStatusType status) {
    this.status = status;
  }

  public DetectorStatusType getStatus() {
    return status;
  }

  public String getAtspmDetId() {
    return detectorId;
  }

  public void setAtspmDetId(String AtspmId) {
    detectorId = AtspmId;
  }

  public String getGoodAtspmDetId() {
    return goodDetectorId;
  }

  public void setGoodAtspmDetId(String AtspmDetectorId) {
    goodDetectorId = AtspmDetectorId;
  }

  /**
   * null is invalid and "" is valid; other text must parse as a decimal int from 0 to 255.
   * Examples: "255" and "07" pass; "256", "-1", " 5" and "99999999999" fail, the last two by
   * NumberFormatException.
   */
  public boolean validateDetectorId(String id) {
    boolean valid = true;

    if(id == null) {
      return false;
    }

    if(id.isEmpty()) {
      return true;
    }

    try {
      int value = Integer.valueOf(id);
      if(value < 0 || value > 255) {
        valid = false;
      }
    } catch(NumberFormatException e) {
      valid = false;
    }
    return valid;
  }
}
