import java.io.Serializable;

/* The Apollo Mission Replay Applet
 *    MISSION.JAVA
 * The Mission class represents a single Apollo mission, and is responsible for initializing its component parts.
 * The parts of the mission are described in the accompanying classes.
 * 
 */


class Mission implements Serializable {

	public String name = null;
	public String directory = null;
	public String root = null;

	public Video video = null;
	public ScannedTranscript cmScanned = null;
	public ScannedTranscript lmScanned = null;
	public ScannedTranscript tecScanned = null;
	
	public Photos cdrPhotos = null;
	public Photos lmpPhotos = null;
	public FlightPlan cmFp = null;
	public FlightPlan lmFp = null;
	
	//Html documents from the Apollo Lunar Surface Journal and the Apollo Flight Journal
	public Journal alsj1 = null;
	public Journal afj1 = null;
	//Duplicates of the journals for the second view
	public Journal alsj2 = null;
	public Journal afj2 = null;
	
	// A list of events occuring during the mission
	public Timeline timeline = null;
	
	public Map map1 = null;
	public Map map2 = null;
	
	private boolean local = false;

	public Mission (String root, String directory, String name, Replay instance, double cmScale, double lmScale, double tecScale) {
		this.root = root;
		this.directory = directory;
		// Paths below are built by plain concatenation, so root and directory must each end with a
		// separator: root "data/" and directory "a17/" give "data/a17/transcript/cm/".
		String path = root + directory;
		this.name = name;
		System.out.println("Initializing mission " + this.name + " from directory " + path);
		
		// Parse data
		this.cmFp = new FlightPlan(path, "cmfp.txt");
		this.lmFp = new FlightPlan(path, "lmfp.txt");
		this.cdrPhotos = new Photos(path, "cdrphotos.txt");
		this.lmpPhotos = new Photos(path, "lmpphotos.txt");
		this.video = new Video(path, "video.txt");
		
		System.out.println("Mission name is: " + name);
		
		// Mission-specific choices are keyed on the exact name string. Any other name falls
		// through to the default transcript layout.
		if (name.equals("Apollo 17"))
		{
			// Only Apollo 17 passes a nonzero Met and a nonzero last argument to its transcripts.
			// The other missions pass Met(0) and 0.
			this.cmScanned = new ScannedTranscript(path + "transcript/cm/", "cmscanned.txt", cmScale, new Met(0, 65, 0, 0), 9600);
			this.lmScanned = new ScannedTranscript(path + "transcript/lm/", "lmscanned.txt", lmScale, new Met(0, 65, 0, 0), 9600);
			this.tecScanned = new ScannedTranscript(path + "transcript/tec/", "tecscanned.txt", tecScale, new Met(0, 65, 0, 0), 9600);
		}
		else if (name.equals("Apollo 11"))
		{
			this.cmScanned = new ScannedTranscript(path + "transcript/cm/", "cmscanned.txt", cmScale, new Met(0), 0);
			// For Apollo 11 the second transcript is read from the pao folder, but it is still
			// stored in lmScanned and scaled with lmScale.
			this.lmScanned = new ScannedTranscript(path + "transcript/pao/", "paoscanned.txt", lmScale, new Met(0), 0);
			this.tecScanned = new ScannedTranscript(path + "transcript/tec/", "tecscanned.txt", tecScale, new Met(0), 0);
		}
		else
		{
			this.cmScanned = new ScannedTranscript(path + "transcript/cm/", "cmscanned.txt", cmScale, new Met(0), 0);
			this.lmScanned = new ScannedTranscript(path + "transcript/lm/", "lmscanned.txt", lmScale, new Met(0), 0);
			this.tecScanned = new ScannedTranscript(path + "transcript/tec/", "tecscanned.txt", tecScale, new Met(0), 0);
		}
		
		//The transcript panels have access to the corresponding transcripts, set up in the class that initializes the replay panel that 
		//the transcript panel is part of
		instance.cmSearchResultsPanel.setTranscript(cmScanned, path + "transcript/cm/");
		instance.cmSearchResultsPanel2.setTranscript(cmScanned, path + "transcript/cm/");
		String lmFolder = name.equals("Apollo 11") ? "transcript/pao/" : "transcript/lm/";
		instance.lmSearchResultsPanel.setTranscript(lmScanned, path + lmFolder);
		instance.lmSearchResultsPanel2.setTranscript(lmScanned, path + lmFolder);
		instance.tecSearchResultsPanel.setTranscript(tecScanned, path + "transcript/tec/");
		instance.tecSearchResultsPanel2.setTranscript(tecScanned, path + "transcript/tec/");
		
		//The transcript panels have an indicator showing how far in the audio we are; this needs to be scaled appropriately
		instance.lmTrPanel1.setScaleFactor(lmScale);
		instance.lmTrPanel2.setScaleFactor(lmScale);
		instance.cmTrPanel1.setScaleFactor(cmScale);
		instance.cmTrPanel2.setScaleFactor(cmScale);
		instance.tecTrPanel1.setScaleFactor(tecScale);
		instance.tecTrPanel2.setScaleFactor(tecScale);
		
		// Two separate map and journal instances are built from the same files, one per view.
		this.map1 = new Map(path + "maps/traverse.jpg", path + "lists/traverse.txt", instance);
		this.map2 = new Map(path + "maps/traverse.jpg", path + "lists/traverse.txt", instance);
		this.afj1 = new Journal ("Apollo Flight Journal", directory);
		this.afj2 = new Journal ("Apollo Flight Journal", directory);
		// local is private and is never set to anything but false in this class, so every journal
		// gets false.
		this.afj1.local = local;
		this.afj2.local = local;
		this.alsj1 = new Journal ("Apollo Lunar Surface Journal", directory);
		this.alsj2 = new Journal ("Apollo Lunar Surface Journal", directory);
		this.alsj1.local = local;
		this.alsj2.local = local;
		
		//The Journal.findUtterances method tries to find where in the journals, transcripts, and maps transcript utterances happen.
		//Each transcript is different, and requires some effort to find the offsets
		if (name.equals("Apollo 15")) {
			// The third argument is a per-mission offset for findUtterances. The literal 01 has
			// the same value as 1.
			this.afj1.findUtterances(path, "alj", 25);
			this.alsj1.findUtterances(path, "alsj", 45);
			this.afj2.findUtterances(path, "alj", 25);
			this.alsj2.findUtterances(path, "alsj", 45);
		}
	
		else if (name.equals("Apollo 16")) {
			this.afj1.findUtterances(path, "alj", 01);
			this.alsj1.findUtterances(path, "alsj", 50);
			this.afj2.findUtterances(path, "alj", 01);
			this.alsj2.findUtterances(path, "alsj", 50);
		}
		
		else if (name.equals("Apollo 17")) {
			this.afj1.findUtterances(path, "alj", 3);
			this.alsj1.findUtterances(path, "alsj", 37);
			this.afj2.findUtterances(path, "alj", 3);
			this.alsj2.findUtterances(path, "alsj", 37);
		}
		else if (name.equals("Apollo 14")) {
			this.afj1.findUtterances(path, "alj", 01);
			this.alsj1.findUtterances(path, "alsj", 17);
			this.afj2.findUtterances(path, "alj", 01);
			this.alsj2.findUtterances(path, "alsj", 17);
		}
		else if (name.equals("Apollo 11")) {
			this.afj1.findUtterances(path, "alj", 01);
			this.alsj1.findUtterances(path, "alsj", 01);
			this.afj2.findUtterances(path, "alj", 01);
			this.alsj2.findUtterances(path, "alsj", 01);
		}
		else
			System.out.println ("Unrecognized mission " + name);

		// The timeline provides a running narrative of events such as EVA starts/ends that may or may not be related to
		// one of the highlights on the scrollbar
		this.timeline = new Timeline(path, "events.txt", this.video, this.cdrPhotos, this.lmpPhotos, this.cmScanned, this.lmScanned);
	}
}
