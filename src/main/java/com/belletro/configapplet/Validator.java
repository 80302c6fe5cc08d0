/*
 * Checks an intersection configuration for completeness and returns a three-way status, while
 * building readable error and warning text in static fields. ValidateIntersection resets that
 * shared state, then passes each non-null direction to ValidateDirection. ValidateDirection checks
 * every video detection device's zone and line lists, then checks the direction's phases against a
 * registry of phase numbers shared by the whole intersection. Statuses combine so that FAILED
 * dominates, EMPTY marks unconfigured parts and OK means nothing was reported. Callers read
 * getErrorTrace and getWarningTrace after ValidateIntersection returns, and ValidatePhases needs
 * the registry lists that only ValidateIntersection creates.
 */
package com.belletro.configapplet;

import com.belletro.insync.model.AbstractDetectionDevice;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.insync.model.VideoDetectionDevice;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class Validator {
    /**
     * OK means configured and complete, EMPTY means nothing configured (reported as a warning),
     * FAILED means partial or conflicting configuration (reported as an error).
     */
    public enum ValidatorStatus{
    	OK, EMPTY, FAILED;
    }
	/**
	 * Platform line separator, used only for the separator lines between directions; individual
	 * messages use "\n".
	 */
	private static final String EOL = System.getProperty("line.separator");
	/**
	 * Accumulated report text shared by every static method; each check appends to it and only
	 * ValidateIntersection resets it.
	 */
	private static String ErrorTrace = "";
	private static String WarningTrace = "";
	/**
	 * Parallel lists forming the intersection-wide phase registry: aPhaseName at index i holds the
	 * camera name that first claimed the phase number at index i; both stay null until
	 * ValidateIntersection runs.
	 */
	private static ArrayList<Integer> aPhaseNumber;
	private static ArrayList<String> aPhaseName;
	/**
	 * Validates every direction of an intersection configuration.
	 * @param intersection the intersection configuration to check
	 * @return OK if valid, EMPTY if something is unconfigured, FAILED if validation fails
	 */
	public static ValidatorStatus ValidateIntersection(IntersectionConfiguration intersection) {
		ValidatorStatus ret = ValidatorStatus.OK;
		ValidatorStatus r = null;
		setErrorTrace("");
		setWarningTrace("");
		// Fresh registries for each run, so phases from a previously validated intersection do not
		// count as duplicates.
		aPhaseNumber = new ArrayList<Integer>();
		aPhaseName = new ArrayList<String>();
		
		for (int dirNum = 0; dirNum < intersection.getDirectionInfos().length ; dirNum++) { //for each direction
			if (intersection.getDirectionInfos()[dirNum] != null) {
				r=ValidateDirection(intersection.getDirectionInfos()[dirNum]);

				// Once ret is FAILED it stays FAILED; otherwise it takes the latest non-OK status,
				// so directions OK, EMPTY, OK give EMPTY and EMPTY, FAILED, EMPTY give FAILED.
				if (r!=ValidatorStatus.OK) {
					if (ret != ValidatorStatus.FAILED) {
						ret = r;
					}
						
					// A dashed separator closes each failing or empty direction's messages in the
					// matching trace.
					if (r==ValidatorStatus.FAILED) {
						setErrorTrace(getErrorTrace() + EOL + "-----------------------------------");
					} else if (r==ValidatorStatus.EMPTY) {
						setWarningTrace(getWarningTrace() + EOL + "-----------------------------------");
					}
	
				}
			}
		}
		
		return ret;
	}



	public static ValidatorStatus ValidateDirection(DirectionConfiguration DirectionInfo) {
		ValidatorStatus ret = ValidatorStatus.OK;
		ValidatorStatus validDevice = ValidatorStatus.OK;
		ValidatorStatus validPhase = ValidatorStatus.OK;

		// Only video detection devices are checked; other device types are skipped and leave ret
		// unchanged.
		for (AbstractDetectionDevice Device : DirectionInfo.DetectionDevices) {
			if (Device instanceof VideoDetectionDevice) {
				validDevice = ValidateVideoDetectionDevice((VideoDetectionDevice) Device); //check a Video Detection Device for coordinate lists existing
				String friendlyname = Device.getFriendlyName();
				if (validDevice != ValidatorStatus.OK) {
					if (ret != ValidatorStatus.FAILED) {
						ret = validDevice;
					}
					// The device check has already appended its own error lines, so this tail
					// names the camera they belong to.
					if (validDevice == ValidatorStatus.FAILED) {
						setErrorTrace(getErrorTrace() + "(" + friendlyname + ")");
					} else if (validDevice == ValidatorStatus.EMPTY){
						setWarningTrace(getWarningTrace() + "\nNo configuration (" + friendlyname + ")");
					}
				}
				// Phases are checked once per video camera, so a direction with two cameras
				// registers its phase numbers under the first camera's name, and the second camera
				// passes only if CameraNamesOfSameDirection matches the two names.
				validPhase = ValidatePhases(DirectionInfo.PhaseInfos, friendlyname);
				if (validPhase != ValidatorStatus.OK && DirectionInfo.DetectionDevices.size() > 0) {
					if (validPhase == ValidatorStatus.FAILED) {
						setErrorTrace(getErrorTrace() + "(" + friendlyname + ")");
						ret = ValidatorStatus.FAILED;
					}
					// An empty phase list is an error only when the camera itself has
					// configuration; a camera that is EMPTY with no phases adds nothing, and a
					// FAILED camera has already set ret.
					if (validPhase == ValidatorStatus.EMPTY && validDevice == ValidatorStatus.OK) {
						setErrorTrace(getErrorTrace() + "\nMissing phase for existing camera (" + friendlyname + ")");
						ret = ValidatorStatus.FAILED;
					}
				}

			}

		}// end for each device
		return ret;
	}

	public static ValidatorStatus ValidateVideoDetectionDevice(VideoDetectionDevice Device) {
		ValidatorStatus HasDetectionZone = ValidatorStatus.EMPTY;
		ValidatorStatus HasSegmentLines = ValidatorStatus.EMPTY;
		ValidatorStatus HasPresencePoints = ValidatorStatus.EMPTY;
		ValidatorStatus HasFogZone = ValidatorStatus.EMPTY;
		ValidatorStatus HasExtendedZone = ValidatorStatus.EMPTY;
		ValidatorStatus ret = ValidatorStatus.OK;
		// IsValidListG tests only for a non-empty list; a null list throws inside it and comes
		// back FAILED.
		HasDetectionZone = IsValidListG(Device.getDetectionZones()) ;
		if (HasDetectionZone == ValidatorStatus.FAILED){
			setErrorTrace(getErrorTrace() + "\nDetection Zone Error. (" + Device.getFriendlyName() + ")");
			ret= ValidatorStatus.FAILED;
		}
		// Fog zones are the one list whose inner polygons are checked too, so a single empty
		// polygon among them makes HasFogZone EMPTY.
		HasFogZone = IsValidList(Device.FogZonePolys );
		if (HasFogZone==ValidatorStatus.FAILED){
			setErrorTrace(getErrorTrace() + "\nFog Zone Error. (" + Device.getFriendlyName() + ")");
			ret= ValidatorStatus.FAILED;
		}

		if (HasExtendedZone==ValidatorStatus.FAILED){
			setErrorTrace(getErrorTrace() + "\nExtended Zone Error. (" + Device.getFriendlyName() + ")");
			ret= ValidatorStatus.FAILED;
		}
		HasSegmentLines = IsValidListG(Device.SegLines);
		if (HasSegmentLines == ValidatorStatus.FAILED) {
			setErrorTrace(getErrorTrace() + "\nSegment Lines Error. (" + Device.getFriendlyName() + ")");
			ret= ValidatorStatus.FAILED;
		}
		
		HasPresencePoints = IsValidListG(Device.PresencePoints);
		if (HasPresencePoints == ValidatorStatus.FAILED) {
			setErrorTrace(getErrorTrace() + "\nPresence Points Error. (" + Device.getFriendlyName() + ")");
			ret= ValidatorStatus.FAILED;
		}

		// With no detection zone, any other list that is not EMPTY, including a FAILED one, makes
		// the device FAILED; if all are empty the device counts as unconfigured, and a FAILED
		// detection zone skips both branches because ret is already FAILED.
		if (HasDetectionZone == ValidatorStatus.EMPTY) { //Check to make sure if other polys, etc exist that detection zones exist as well
			if (!(HasFogZone == ValidatorStatus.EMPTY && HasExtendedZone == ValidatorStatus.EMPTY && HasSegmentLines == ValidatorStatus.EMPTY && HasPresencePoints == ValidatorStatus.EMPTY)) {
				setErrorTrace(getErrorTrace() + "\nMissing Detection Zone. ");
				ret= ValidatorStatus.FAILED;
			} else {
				ret = ValidatorStatus.EMPTY;
			}
		}
		else if (HasDetectionZone == ValidatorStatus.OK){
			if (HasPresencePoints == ValidatorStatus.EMPTY){
				setWarningTrace(getWarningTrace() + "\nPresence Points Missing. (" + Device.getFriendlyName() + ")");
			}
			if (!(HasFogZone == ValidatorStatus.OK && HasSegmentLines == ValidatorStatus.OK)) {
				//If first case, only missing fog, report just fog issue
				//If second case, only missing segment, report just segment issue
				if (HasFogZone != ValidatorStatus.OK){setErrorTrace(getErrorTrace() + "\nMissing Fog Zone. "); }
				if (HasSegmentLines != ValidatorStatus.OK){setErrorTrace(getErrorTrace() + "\nMissing Segment Lines. "); }
				ret= ValidatorStatus.FAILED;
			}
		}

		return ret;
	}


	public static ValidatorStatus ValidatePhases(ArrayList<PhaseInfo> Phases, String name) {
		ValidatorStatus ret = ValidatorStatus.OK;
		// An empty list returns EMPTY; the loops below then do nothing.
		if (Phases.size()==0) ret = ValidatorStatus.EMPTY;
		// De-duplicating first means a phase number listed twice in one direction is not flagged
		// against itself.
		ArrayList<Integer> aphasenumber = new ArrayList<Integer>();
		for(int pNum=0;pNum < Phases.size();pNum++){
			if (!aphasenumber.contains(Phases.get(pNum).getPhaseNumber())){
				aphasenumber.add(Phases.get(pNum).getPhaseNumber());
			}
		}
		// Each phase number is claimed by the first camera that uses it; a later camera fails only
		// if its name lacks the same bound prefix as the stored name, e.g. "North Bound 1" claims
		// phase 2, "North Bound 2" then passes with phase 2, and "South Bound 1" with phase 2 adds
		// "Duplicated Phase: 2".
		for (int pNum = 0; pNum < aphasenumber.size();pNum++) {
			if (!aPhaseNumber.contains(aphasenumber.get(pNum))){
				aPhaseNumber.add(aphasenumber.get(pNum));
				aPhaseName.add(name);
			} else{
				int tempidx = aPhaseNumber.indexOf(aphasenumber.get(pNum));
				String tempname = aPhaseName.get(tempidx);
				if (!CameraNamesOfSameDirection(name, tempname)){
					setErrorTrace(getErrorTrace() + "\nDuplicated Phase: " + aphasenumber.get(pNum) + " ");
					ret= ValidatorStatus.FAILED;
				}
			}
		}
		
		return ret;
	}
	
	/*
	 * Returns true or false depending on if two camera names are of the same direction or not
	 * identical phases should be supported if they are the same direction.
	 */
	public static boolean CameraNamesOfSameDirection(String name1, String name2){
		// Prefix checks are case-sensitive, and names starting with none of the four prefixes
		// always give false, even when the two names are identical.
		if ((name1.startsWith("South Bound") && name2.startsWith("South Bound")) ||
			(name1.startsWith("North Bound") && name2.startsWith("North Bound")) ||
			(name1.startsWith("East Bound") && name2.startsWith("East Bound")) ||
			(name1.startsWith("West Bound") && name2.startsWith("West Bound"))){
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Checks the list to see if it contains list of Point Arrays
	 * @param list of points. 
	 * @return OK if every point list is non-empty, EMPTY if any is empty or the list is empty, FAILED on error
	 */
	public static ValidatorStatus IsValidList(ArrayList<List<Point>> list) {
		ValidatorStatus ret = ValidatorStatus.OK;
		try {
			if (list.size() > 0) {
				// The last non-OK inner result wins, so a FAILED entry followed by an empty one
				// leaves ret EMPTY.
				for (int i = 0; i < list.size(); i++) {
					ValidatorStatus r = HasValidPoints(list.get(i));
					if (r != ValidatorStatus.OK) ret = r;
				}
			} else {
				ret = ValidatorStatus.EMPTY;
			}
		} catch (Exception ex) {
			setErrorTrace(getErrorTrace() + ex.getMessage());
			ret= ValidatorStatus.FAILED;
			System.out.println("List validation failed " + ex.getMessage());
		}
		return ret;
	}
	
	/*
	 * Accept a general list and count the number of elements
	 */
	public static ValidatorStatus IsValidListG(ArrayList<?> list) {
		try {
			if (list.size() > 0) {
				return ValidatorStatus.OK;
			} else 
				return ValidatorStatus.EMPTY;
		} catch (Exception ex) {
			setErrorTrace(getErrorTrace() + ex.getMessage());
			System.out.println("List validation failed " + ex.getMessage());
			return ValidatorStatus.FAILED;
		}

	}




	/**
	 * Checks that the point list is not empty.
	 * @param points
	 * @return OK if it has points, EMPTY if not, FAILED on error
	 */
	public static ValidatorStatus HasValidPoints(List<Point> points) {
		// A null list throws here and is reported as FAILED rather than EMPTY.
		try {
			if (points.size() > 0) {
				return ValidatorStatus.OK;
			} else {
				return ValidatorStatus.EMPTY;
			}
		} catch (Exception ex) {
			setErrorTrace(getErrorTrace() + ex.getMessage());
			System.out.println("Validating points failed " + ex.getMessage());
			return ValidatorStatus.FAILED;
		}
	}

	public static void setWarningTrace(String warningTrace) {
		WarningTrace = warningTrace;
	}

	public static String getWarningTrace() {
		return WarningTrace;
	}

	public static void setErrorTrace(String errorTrace) {
		ErrorTrace = errorTrace;
	}

	public static String getErrorTrace() {
		return ErrorTrace;
	}
}
