/*
 * Holds one approach direction: its detection devices and the phases whose subphases refer to
 * those devices by name. A direction is created empty, from a name, or parsed from a Direction XML
 * node. WriteToXml writes it back as is; WriteToXmlInclFaux writes copies of the devices plus a
 * generated faux loop device for each subphase that has presence video detection and no loop,
 * radar or Cyclops detector. References hold names rather than device objects, so the remove and
 * rename methods walk every subphase to keep references in step with the device list. Other
 * queries derive lane numbers, coverage distances and which detector references are still free to
 * assign.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.FormattedXmlWriter;
import com.belletro.configapplet.LockOnType;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DirectionConfiguration implements Serializable {

  /**
   * Direction name; getMovementName maps the four compass names to travel directions.
   */
  public String Name;

  /**
   * The list of detection devices associated with this direction.
   */
  public ArrayList<AbstractDetectionDevice> DetectionDevices;
  /**
   * The list of phase information for this direction.
   */
  public ArrayList<PhaseInfo> PhaseInfos;


  /**
   * Initialize to defaults.
   */
  public DirectionConfiguration() {
    Name = "";
    DetectionDevices = new ArrayList<AbstractDetectionDevice>();
    PhaseInfos = new ArrayList<PhaseInfo>();
  }

  //Constructor for Remote XML parsing.
  public DirectionConfiguration(Node RemoteXmlDirNode) throws XMLStreamException {
    // The node must carry a name attribute, or the getNodeValue call fails on a null item. Child
    // elements other than DetectionDevices and Phases are skipped, and device nodes for which
    // CreateFromNode returns null are dropped.
    DetectionDevices = new ArrayList<AbstractDetectionDevice>();
    PhaseInfos = new ArrayList<PhaseInfo>();

    NamedNodeMap atts = RemoteXmlDirNode.getAttributes();
    Name = atts.getNamedItem("name").getNodeValue();

    for (Node subNode = RemoteXmlDirNode.getFirstChild(); subNode != null; subNode = subNode.getNextSibling()) {
      if (subNode.getNodeType() == Node.ELEMENT_NODE) {
        String subNodeName = subNode.getNodeName();
        // Handle Detection Devices
        if ("DetectionDevices".equals(subNodeName)) {
          for (Node childNode = subNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
              AbstractDetectionDevice device = AbstractDetectionDevice.CreateFromNode(childNode);
              if (device != null) {
                // A video device is kept only if a VideoStream with the same FriendlyName exists
                // under the first VideoStreamSettings element of the direction node's grandparent;
                // otherwise the whole parse fails with XMLStreamException. That grandparent must
                // contain a VideoStreamSettings element.
                if (device instanceof VideoDetectionDevice) {
                  // Check if the device is actually defined as
                  // "VideoStream"
                  Element configElem = (Element) RemoteXmlDirNode.getParentNode().getParentNode();
                  Element videoStreamSettings = (Element) configElem.getElementsByTagName("VideoStreamSettings")
                      .item(0);
                  NodeList videoStreams = videoStreamSettings.getElementsByTagName("VideoStream");

                  boolean foundCamera = false;
                  for (int i = 0; i < videoStreams.getLength(); i++) {
                    Element streamElement = (Element) videoStreams.item(i);
                    if (streamElement.hasAttribute("FriendlyName")
                        && streamElement.getAttribute("FriendlyName")
                        .equals(device.getFriendlyName())) {
                      foundCamera = true;
                      break;
                    }
                  }
                  if (foundCamera) {
                    DetectionDevices.add(device);
                  } else {
                    throw new XMLStreamException("Found video detection device that is not defined as a video stream: "
                        + device.getFriendlyName());
                  }
                } else {
                  DetectionDevices.add(device);
                }
              }
            }
          }
        } else if ("Phases".equals(subNodeName)) {
          // Handle Phases
          for (Node childNode = subNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
              // Each element child of Phases becomes a PhaseInfo, in document order.
              PhaseInfo phase = new PhaseInfo(childNode);
              PhaseInfos.add(phase);
            }
          }
        }
      }
    }
  }

  /**
   * Initialize a default direction from a name.
   *
   * @param directionName The name of the direction being initialized.
   */
  public DirectionConfiguration(String directionName) {
    Name = directionName;
    DetectionDevices = new ArrayList<AbstractDetectionDevice>();
    PhaseInfos = new ArrayList<PhaseInfo>();
  }

  /**
   * Writes Direction with a name attribute and DetectionDevices and Phases children in list order;
   * the two final end calls close Phases and then Direction.
   */
  public void WriteToXml(FormattedXmlWriter datWriter) throws IOException, XMLStreamException {
    datWriter.writeStartElement("Direction");

    datWriter.writeAttribute("name", Name);

    datWriter.writeStartElement("DetectionDevices");
    for (AbstractDetectionDevice device : DetectionDevices) {
      device.WriteToXml(datWriter);
    }
    datWriter.writeEndElement();

    datWriter.writeStartElement("Phases");
    for (int pNum = 0; pNum < PhaseInfos.size(); pNum++) {
      PhaseInfos.get(pNum).WriteToXml(datWriter);
    }
    datWriter.writeEndElement();
    datWriter.writeEndElement();
  }

  /**
   * Builds a working list so that faux devices never enter DetectionDevices. Loop, video and
   * Cyclops devices are copied into new objects, while radar devices are added as the same
   * objects. FauxLoopDetectionDevice passes the Loop test, so it is copied as a plain
   * LoopDetectionDevice, and a device matching none of the four tests is not written.
   */
  public void WriteToXmlInclFaux(FormattedXmlWriter datWriter) throws IOException, XMLStreamException {
    datWriter.writeStartElement("Direction");

    datWriter.writeAttribute("name", Name);

    ArrayList<AbstractDetectionDevice> tempDetectionDevices = new ArrayList<AbstractDetectionDevice>();


    for (AbstractDetectionDevice device : DetectionDevices) {
      if (device instanceof LoopDetectionDevice) {
        LoopDetectionDevice loopDev = new LoopDetectionDevice();
        loopDev.Copy(device);
        tempDetectionDevices.add(loopDev);
      }

      if (device instanceof VideoDetectionDevice) {
        VideoDetectionDevice vidDev = new VideoDetectionDevice();
        vidDev.Copy(device);
        tempDetectionDevices.add(vidDev);
      }

      if (device instanceof RadarDetectionDevice) {
        tempDetectionDevices.add(device);
      }

      if (device instanceof CyclopsDetectionDevice) {
        CyclopsDetectionDevice CyclopsDev = new CyclopsDetectionDevice();
        CyclopsDev.Copy(device);
        tempDetectionDevices.add(CyclopsDev);
      }
    }

    AddFauxDetectionDevices(tempDetectionDevices);

    datWriter.writeStartElement("DetectionDevices");
    for (AbstractDetectionDevice device : tempDetectionDevices) {
      device.WriteToXml(datWriter);
    }
    datWriter.writeEndElement();

    datWriter.writeStartElement("Phases");
    for (int pNum = 0; pNum < PhaseInfos.size(); pNum++) {
      // Each phase is given the working list, faux devices included, rather than DetectionDevices.
      PhaseInfos.get(pNum).WriteToXml(datWriter, tempDetectionDevices);
    }
    datWriter.writeEndElement();
    datWriter.writeEndElement();
  }

  /**
   * Adds a faux loop detector for every subphase that only has presence video detection.
   *
   * @param detectionDevices The list of detection devices to add onto.
   */
  private void AddFauxDetectionDevices(ArrayList<AbstractDetectionDevice> detectionDevices) {
    // Write "faux" detectors based on what is defined
    for (int pNum = 0; pNum < PhaseInfos.size(); pNum++) {
      PhaseInfo phInfo = PhaseInfos.get(pNum);
      for (int i = 0; i < phInfo.SubPhases.size(); i++) {
        PhaseInfo.SubPhaseInfo subPhase = phInfo.SubPhases.get(i);
        // Check which kinds of detectors are assigned to the subphase.
        boolean hasLoopValidator = false;
        boolean hasRadarDetector = false;
        boolean hasCyclopsDetector = false;
        boolean hasPresenceVideoDetector = false;
        // References are resolved by name against the working list. A video device at distance 15
        // or less counts as presence. A loop device counts as a validator at distance 15 or less
        // or with any lock-on other than None, and then the scan stops early. Radar and Cyclops
        // count at any distance.
        for (DetectorReference reference : subPhase.detectors) {
          String assignedDetName = reference.getName();
          AbstractDetectionDevice dev = GetDetectorDeviceByName(detectionDevices, assignedDetName);

          //dev will be null when no device with the referenced name exists.
          if (dev == null) {
            //Do nothing.
          } else if (dev instanceof VideoDetectionDevice) {
            // Check for presence detectors
            if (dev.getDistance() <= 15) {
              hasPresenceVideoDetector = true;
            }

          }

          // instanceof is false for null, so a reference whose name resolves to no device sets no
          // flag.
          if (dev instanceof RadarDetectionDevice) {
            hasRadarDetector = true;
          }

          if (dev instanceof CyclopsDetectionDevice) {
            hasCyclopsDetector = true;
          } else if (dev instanceof LoopDetectionDevice) {
            // Check for distance loop detector.
            if (dev.getDistance() <= 15
                || ((LoopDetectionDevice) dev).getLockOn() != LockOnType.None) {
              hasLoopValidator = true;
              break;
            }
          }
        }

        // Example: a subphase with only a video device at distance 10 gets a faux device; adding a
        // loop at distance 200 with lock-on None still does, but a radar device prevents it.
        if (!hasLoopValidator && !hasRadarDetector && !hasCyclopsDetector && hasPresenceVideoDetector) {
          int order = subPhase.getOrder();
          int phaseNum = phInfo.getPhaseNumber();
          // Example: phase 2, subphase order 1 gives "Faux-2-1"; the device gets a length of 50.
          String fauxDetectorName = "Faux-" + phaseNum + "-" + order;

          FauxLoopDetectionDevice fauxDev = new FauxLoopDetectionDevice();
          fauxDev.setFriendlyName(fauxDetectorName);
          fauxDev.setLength(50);
          detectionDevices.add(fauxDev);
        }
      }
    }
  }

  /**
   * Gets the detector device by the name.
   *
   * @param strDetDevName The name of the detector device to find.
   * @return The AbstractDetectionDevice  or null if not found.
   */
  public static AbstractDetectionDevice GetDetectorDeviceByName(ArrayList<AbstractDetectionDevice> detectionDevices, String strDetDevName) {
    // Returns the first device whose friendly name equals the given name exactly; static so it can
    // search the working list as well as DetectionDevices.
    for (AbstractDetectionDevice device : detectionDevices) {
      if (device.getFriendlyName().equals(strDetDevName)) {
        return device;
      }
    }

    return null;
  }

  public ArrayList<AbstractDetectionDevice> GetVideoDetectionDevices() {
    // A new list holding the same device objects, in DetectionDevices order.
    ArrayList<AbstractDetectionDevice> vidDev = new ArrayList<AbstractDetectionDevice>();

    for (AbstractDetectionDevice device : DetectionDevices) {
      if (device instanceof VideoDetectionDevice) {
        vidDev.add(device);
      }

    }

    return vidDev;
  }

  /**
   * Replaces the contents of the existing lists in place, so source must not be this instance,
   * whose lists would be cleared before being read. Null devices are skipped; devices are copied
   * through Clone and phases through clone.
   */
  public void Copy(DirectionConfiguration source) {
    Name = source.Name;

    DetectionDevices.clear();
    for (AbstractDetectionDevice origDevice : source.DetectionDevices) {
      if (origDevice == null) {
        continue;
      }
      AbstractDetectionDevice device = origDevice.Clone();
      DetectionDevices.add(device);
    }

    PhaseInfos.clear();
    for (PhaseInfo origPhase : source.PhaseInfos) {
      PhaseInfo phase = origPhase.clone();
      PhaseInfos.add(phase);
    }
  }

  /**
   * Clones the item by copying all the values into a new item.
   *
   * @return A deep clone of this instance.
   */
  @Override
  public DirectionConfiguration clone() {
    DirectionConfiguration newClone = new DirectionConfiguration();
    newClone.Copy(this);
    return newClone;
  }

  /**
   * Iterators are used so that removal during traversal is allowed. Matching uses sameDetectorAs,
   * so status is ignored. Any subphase left with no references is removed, including one that was
   * already empty.
   */
  private void removeReferencesFromSubphases(DetectorReference reference) {
    for (PhaseInfo phase : PhaseInfos) {
      Iterator<PhaseInfo.SubPhaseInfo> subPhaseIter = phase.SubPhases.iterator();
      while (subPhaseIter.hasNext()) {
        PhaseInfo.SubPhaseInfo subphase = subPhaseIter.next();
        Iterator<DetectorReference> detectorIter = subphase.detectors.iterator();
        while (detectorIter.hasNext()) {
          DetectorReference existingDetector = detectorIter.next();
          if (existingDetector.sameDetectorAs(reference)) {
            detectorIter.remove();
          }
        }
        if (subphase.detectors.size() == 0) {
          subPhaseIter.remove();
        }
      }
    }
  }


  public void removeSubdevice(AbstractDetectionDevice device, String subdevice) {
    // The assertion is only checked when assertions are enabled; the subdevice is removed from the
    // device before its references are removed from subphases.
    assert device.hasSubDevices();
    device.removeSubdevice(subdevice);

    removeReferencesFromSubphases(new DetectorReference(device, subdevice));
  }

  public void removeDevice(AbstractDetectionDevice device) {
    // A device with subdevices has each subdevice and its references removed; otherwise references
    // with the device name and an empty subdetector are removed.
    if (device.hasSubDevices()) {
      for (String subdevice : device.getSubdeviceList()) {
        removeSubdevice(device, subdevice);
      }
    } else {
      // Device cannot have subdetectors
      removeReferencesFromSubphases(new DetectorReference(device));
    }

    DetectionDevices.remove(device);
  }

  /**
   * Unlike GetDetectorDeviceByName, equals is called on the argument, so a null name throws while
   * a device with a null name simply does not match.
   */
  public AbstractDetectionDevice getDeviceByName(String friendlyName) {
    for (AbstractDetectionDevice device : DetectionDevices) {
      if (friendlyName.equals(device.getFriendlyName())) {
        return device;
      }
    }
    return null;
  }

  public void addDetectionDevice(AbstractDetectionDevice newDevice) {
    // DetectionDevices is public and can be set to null, so the list is recreated before adding.
    if (DetectionDevices == null) {
      DetectionDevices = new ArrayList<AbstractDetectionDevice>();
    }
    DetectionDevices.add(newDevice);
  }

  public String getMovementName() {
    // "North" gives "South Bound", "South" gives "North Bound", "East" gives "West Bound", and
    // "West" gives "East Bound"; any other name is returned unchanged.
    String movementName = "";
    if ("North".equals(Name)) {
      movementName = "South Bound";
    } else if ("South".equals(Name)) {
      movementName = "North Bound";
    } else if ("East".equals(Name)) {
      movementName = "West Bound";
    } else if ("West".equals(Name)) {
      movementName = "East Bound";
    } else {
      movementName = Name;
    }

    return movementName;
  }

  public TreeSet<Integer> getPhaseNumbers() {
    // Sorted ascending, with duplicate phase numbers merged.
    TreeSet<Integer> phaseNumbers = new TreeSet<Integer>();
    for (PhaseInfo phase : PhaseInfos) {
      phaseNumbers.add(phase.getPhaseNumber());
    }
    return phaseNumbers;
  }

  public boolean hasLeftTurn() {
    // True if any phase is a turn phase; hasThrough is the reverse test, and both return false
    // when there are no phases.
    for (PhaseInfo phase : PhaseInfos) {
      if (phase.isTurnPhase()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasThrough() {
    for (PhaseInfo phase : PhaseInfos) {
      if (!phase.isTurnPhase()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the maximum order number (lane number) of any subphases defined.
   *
   * @return A maximum lane order index, or 0 if none is greater.
   */
  public int getMaxLaneNumber() {
    int maxLaneNumber = 0;
    for (PhaseInfo phase : PhaseInfos) {
      for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
        if (subphase.getOrder() > maxLaneNumber) {
          maxLaneNumber = subphase.getOrder();
        }
      }
    }
    return maxLaneNumber;
  }

  /**
   * Returns the coverage of this approach.
   *
   * @return The farthest distance from the stopbar that is covered.
   */
  public int getDetectorCoverage() {
    // Only devices referenced by some subphase count, and names that resolve to no device are
    // skipped. Example: distance 300 and length 6 gives an extent of 306, and the largest extent
    // wins; the result is 0 when nothing resolves.
    int detectorCoverage = 0;
    for (PhaseInfo phase : PhaseInfos) {
      for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
        for (DetectorReference reference : subphase.detectors) {
          AbstractDetectionDevice device = getDeviceByName(reference.getName());
          if (device == null) {
            continue;
          }
          int deviceExtent = 0;
          deviceExtent = device.getDistance() + device.getLength();
          if (detectorCoverage < deviceExtent) {
            detectorCoverage = deviceExtent;
          }
        }
      }
    }
    return detectorCoverage;
  }

  public int getMaximumStopbarDistance() {
    // Takes the larger of detector coverage and any positive subphase capacity; for example,
    // coverage 306 and capacity 400 give 400.
    int maximumDistance = getDetectorCoverage();
    for (PhaseInfo phase : PhaseInfos) {
      for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
        if (subphase.getCapacity() > 0 && subphase.getCapacity() > maximumDistance) {
          maximumDistance = subphase.getCapacity();
        }
      }
    }
    return maximumDistance;
  }

  public List<DetectorReference> getDetectorReferences() {
    // A device with subdevices yields one reference per subdevice; any other device yields one
    // reference with an empty subdetector. All references have Default status and a null
    // detectorId, so equals matches them only against references that also have Default status.
    List<DetectorReference> references = new ArrayList<DetectorReference>();

    for (AbstractDetectionDevice device : DetectionDevices) {
      if (device.hasSubDevices()) {
        for (String subdevice : device.getSubdeviceList()) {
          DetectorReference reference = new DetectorReference();
          reference.setName(device.getFriendlyName());
          reference.setSubdetector(subdevice);
          references.add(reference);
        }
      } else {
        DetectorReference reference = new DetectorReference();
        reference.setName(device.getFriendlyName());
        references.add(reference);
      }
    }

    return references;
  }


  public List<DetectorReference> getUsedCameraZones() {
    List<DetectorReference> cameraZones = new ArrayList<DetectorReference>();
    // The probe is reused for each lookup, so each new entry is copied out of it instead of being
    // stored directly.
    DetectorReference listDetector = new DetectorReference(); // We can use this to compare against, but not to store in.
    for (PhaseInfo phase : PhaseInfos) {
      for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
        for (DetectorReference detector : subphase.detectors) {
          AbstractDetectionDevice device = getDeviceByName(detector.getName());
          // Only references to video devices are collected; each name and subdetector pair appears
          // once, with Default status, whatever its status in the subphase.
          if (device == null || !(device instanceof VideoDetectionDevice)) {
            continue;
          }
          listDetector.setName(detector.getName());
          listDetector.setSubdetector(detector.getSubdetector());
          if (cameraZones.indexOf(listDetector) >= 0) {
            continue;
          }
          DetectorReference newDetector = new DetectorReference();
          newDetector.setName(listDetector.getName());
          newDetector.setSubdetector(listDetector.getSubdetector());
          cameraZones.add(newDetector);
        }
      }
    }
    return cameraZones;
  }

  /**
   * A video zone used by any subphase is never offered. A non-video detector stays available
   * unless the given subphase already holds it. Example: Cam1/Z1 used in lane 2 is not offered to
   * lane 1, but Loop3 used in lane 2 still is.
   */
  public List<DetectorReference> getAllowedDetectors(PhaseInfo.SubPhaseInfo subphase) {
    List<DetectorReference> allowedDetectors = new ArrayList<DetectorReference>();
    // Get all video detections
    List<DetectorReference> usedCameraZones = getUsedCameraZones();

    // Add only devices that aren't currently used
    List<DetectorReference> allDetectors = getDetectorReferences();
    for (DetectorReference detector : allDetectors) {
      // Check if detector is already used
      if (usedCameraZones.contains(detector)) {
        continue;
      }
      // Check if detector is used in current subphase
      boolean already_used = false;
      // Compared by compound name, so status is ignored here, unlike the equals-based contains
      // check above.
      for (DetectorReference subphaseDetector : subphase.detectors) {
        if (subphaseDetector.getCompoundName().equals(detector.getCompoundName())) {
          already_used = true;
        }
      }
      if (already_used) {
        continue;
      }
      allowedDetectors.add(detector);
    }
    return allowedDetectors;
  }

  /**
   * Renames every reference whose name equals oldName, keeping its subdetector; the device itself
   * is not renamed, and a null oldName throws.
   */
  public void updateDetectorReferences(String oldName, String newName) {

    for (PhaseInfo phase : PhaseInfos) {
      for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
        for (DetectorReference reference : subphase.detectors) {
          // using equals() here is fine, since we're matching the base name of the detector, not the subdetector name
          if (oldName.equals(reference.getName())) {
            reference.setName(newName);
          }
        }
      }
    }
  }

  public boolean deviceExists(String name) {
    // Exact, case-sensitive match on friendly name.
    for (AbstractDetectionDevice device : DetectionDevices) {
      if (device.getFriendlyName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  public PhaseInfo.SubPhaseInfo getLaneByNumber(int laneNumber) {
    // Returns the first subphase with the given order, searching phases in list order; null when
    // none matches.
    for (PhaseInfo phase : PhaseInfos) {
      for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
        if (subphase.getOrder() == laneNumber) {
          return subphase;
        }
      }
    }
    return null;
  }
}
