import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/** ScannedTranscript class parses and processes a scanned transcript
 * for display and indexing.
 * Each OCR page is parsed into utterances carrying a MET and a speaker;
 * the page image of the utterance for a given MET can be displayed and
 * all utterances are indexed with Lucene.
 */
public class ScannedTranscript extends Component 
       implements Serializable{
	int expecting = 31;
	private static final int maxPages = 2500;
	private static final int maxUtterances = 40000;
	private static final int noiseRegion = 0;
	private static final int dayExpected = 1;
	private static final int hourExpected = 2;
	private static final int minuteExpected = 3;
	private static final int secondExpected = 4;
	private static final int speakerExpected = 5;
	private static final int firstWordExpected = 6;
	private static final int wordExpected = 7;
	private static final double topT = 80.50;
	private static final double bottomT = 813.27;
	private static final double leftT = 196.00;
	private ImagePanel scanned;
	private Toolkit toolkit;
	private MediaTracker tracker;
	private ScannedUtterance utterances[] = new ScannedUtterance[maxUtterances];
	private String images[] = new String[maxPages];
	private Image scannedImage = null;
	private Image lastImage = null;
	private String imageFile;
	private String ocrFile;
	private int numberOfPages;
	private int trackerNumber = 0;
	private int lastImageNumber = -1;
	private int lastPageNumber = -1;
	private String root;
	private String utteranceString;
	private int state;
	private int numberOfUtterances;
	private boolean utteranceDone;
	private int[] errorCount;
	private boolean goss2;
	private boolean transcriptExists;
	private double scaleFactor;
	private int topThreshold;
	private int bottomThreshold;
	private int leftThreshold;
	private Met shiftMet;
	private int shiftSeconds;
	public int largestIndex;
	public ScannedTranscript(String root, String transcriptFile, double scaleFactor,
 			Met shiftMet, int shiftSeconds){
		toolkit = Toolkit.getDefaultToolkit();
		tracker = new MediaTracker(this);
		utteranceString = "";
		state = noiseRegion;
		numberOfUtterances = -1;
		errorCount = new int[maxPages + 1];
		goss2 = false;
		String line = null;
		boolean endOfFile = false;
		BufferedReader tin = null;
		this.scaleFactor = scaleFactor;
		// The thresholds are page coordinates divided by scaleFactor, e.g. a top of 80.50 with a
		// scale of 2 gives 40.
		topThreshold = (int) (topT / scaleFactor);
		bottomThreshold = (int) (bottomT / scaleFactor);
		leftThreshold = (int) (leftT / scaleFactor);
		this.shiftMet = shiftMet;
		this.shiftSeconds = shiftSeconds;
		this.root = root;
		// TODO: This should be set by user selection.
		if (this.root.indexOf("a14/transcript/lm") != -1){
			// Serialized input is used only for roots containing this path; for these the parse
			// result is not written back.
			useSerialized = true;
		}
		transcriptExists = false;
		if(useSerialized){
			System.out.println("Using serialized input for scanned transcript ...");
			try{
				FileInputStream istream = 
					new FileInputStream(root + "serialized/utterances.ser");
				ObjectInputStream ois = new ObjectInputStream(istream);
				numberOfUtterances = ((Integer) ois.readObject()).intValue();
				utterances = (ScannedUtterance[]) ois.readObject();
				numberOfPages = ((Integer) ois.readObject()).intValue();
				images = (String[]) ois.readObject();
				ois.close();
				transcriptExists = true;
				System.out.println("Serialized input successful!");
			}catch(Exception e){
				System.out.println(
					"No serialized input found... serializing now...");
				try{
					tin = new BufferedReader(new FileReader(root + transcriptFile));
					transcriptExists = true;
				}catch(FileNotFoundException e1){
					System.out.println("No scanned transcript:" + e1.getMessage());
				}
				if(transcriptExists){
					numberOfPages = 0;
					// errorCount is reset one slot ahead of each page, so it has maxPages+1
					// slots for maxPages pages.
					errorCount[numberOfPages] = 0;
					while(numberOfPages < maxPages && !endOfFile){
						try{
							line = tin.readLine();// page number
						}catch(IOException e1){
							System.out.println("IOERROR: " + e1.getMessage());
							e1.printStackTrace();
							System.exit(-1);
						}
						if(line == null){
							endOfFile = true;
						}else{// Got line(page number)
							if(numberOfPages < maxPages){
								line = line.trim();
								// Set up image file name
								imageFile = root + "images/" + line + ".jpg";
								// Set up ocr file name
								ocrFile = root + "ocr/" + line + ".ptxt";
								if(this.root.indexOf("a14/transcript/lm") != -1){
									ocrFile = root + "ocr/" + line + ".let";
								}
								images[numberOfPages] = imageFile;
								// Parse page
								if(this.root.indexOf("a17") >= 0){
									parseNewFormatScannedTranscriptPage(ocrFile,
										numberOfPages);
								}else{
									parseScannedTranscriptPage(ocrFile, numberOfPages);
								}
								numberOfPages++;
								errorCount[numberOfPages] = 0;
							}else{// This code is never executed.
								System.out.println(
									"Max page list length exceeded.");
								System.exit(-1);
							}
						}
					}
					try{
						tin.close();
					}catch(IOException e1){
						System.out.println("IOERROR: " + e1.getMessage());
					}
					// End of scanned transcript, so flush the last
					// utterance words.
					utterances[numberOfUtterances++].flushWords(utteranceString);
				}
			}// End of catch
		}else{
			try{
				tin = new BufferedReader(new FileReader(root + transcriptFile));
				transcriptExists = true;
			}catch(FileNotFoundException e){
				System.out.println("No scanned transcript:" + e.getMessage());
			}
			if(transcriptExists){
				numberOfPages = 0;
				errorCount[numberOfPages] = 0;
				while(numberOfPages < maxPages && !endOfFile){
					try{
						line = tin.readLine();// page number
					}catch(IOException e){
						System.out.println("IOERROR: " + e.getMessage());
						e.printStackTrace();
						System.exit(-1);
					}
					if(line == null){
						endOfFile = true;
					}else{// Got line(page number)
						if(numberOfPages < maxPages){
							line = line.trim();
							// Set up image file name
							imageFile = root + "images/" + line + ".jpg";
							// Set up ocr file name
							ocrFile = root + "ocr/" + line + ".ptxt";
							if(this.root.indexOf("a14/transcript/lm") != -1){
								ocrFile = root + "ocr/" + line + ".let";
							}
							images[numberOfPages] = imageFile;
							// Parse page
							if(this.root.indexOf("a17") >= 0){
								parseNewFormatScannedTranscriptPage(ocrFile,
									numberOfPages);
							}else{
								parseScannedTranscriptPage(ocrFile, numberOfPages);
							}
							numberOfPages++;
							errorCount[numberOfPages] = 0;
						}else{// This code is never executed.
							System.out.println(
								"Max page list length exceeded.");
							System.exit(-1);
						}
					}
				}
				try{
					tin.close();
				}catch(IOException e){
					System.out.println("IOERROR: " + e.getMessage());
				}
				// End of scanned transcript, so flush the last
				// utterance words.
				utterances[numberOfUtterances++].flushWords(utteranceString);
			}
		}// End of if
		System.out.println("Utterances: " + numberOfUtterances);
		// METs are set before speakers and before serializing, so the saved file holds finished
		// METs.
		if(this.root.indexOf("a17") >= 0){
			setNewFormatMet();
		}else{
			setMet();// old format parsing
		}
		setSpeaker();
		System.out.println("Starting serialization ...");
		if(!useSerialized){
			try{
				FileOutputStream ostream = 
					new FileOutputStream(root + "serialized/utterances.ser");
				ObjectOutputStream oos = new ObjectOutputStream(ostream);
				oos.writeObject(numberOfUtterances);
				oos.writeObject(utterances);
				oos.writeObject(numberOfPages);
				oos.writeObject(images);
				oos.flush();
				oos.close();
			}catch(Exception e){
				System.out.println("Trouble serializing: " + e.getMessage());
				System.exit(-1);
			}
		}
		System.out.println("Serialization complete");
		index();
		findLargestIndex();
		System.out.println("Indexing complete");
	}
	
	private void parseScannedTranscriptPage(String ocrFile, int page){
		String line = null;
		boolean endOfFile = false;
		BufferedReader tin = null;
		String day = null;
		String hour = null;
		String minute = null;
		String nextWord;
		int type = 0;
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		try{
			tin = new BufferedReader(new FileReader(ocrFile));
		}catch(FileNotFoundException e){
			System.out.println("IOERROR (File not found):" + e.getMessage());
			e.printStackTrace();
			System.exit(-1);
		}
		while(
				numberOfUtterances < maxUtterances && !endOfFile){
			try{
				line = tin.readLine();// Primary indicator identifying line
			}catch(IOException e){
				System.out.println("IOERROR: " + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
			if(line == null){
				endOfFile = true;
			}else{// Got a line
				if(!endOfFile){
					StringTokenizer st = new StringTokenizer(line);
					try{
						type = Integer.parseInt(st.nextToken());
						left = Integer.parseInt(st.nextToken());
						top = Integer.parseInt(st.nextToken());
						right = Integer.parseInt(st.nextToken());
						bottom = Integer.parseInt(st.nextToken());
					}catch(NumberFormatException e){
						System.out.println("Nonnumeric data on line: " + line);
						System.out.println("In file " + ocrFile);
						System.exit(-1);
					}
					if(goss2 && line.indexOf("TRANSCRIPT") >= 0){
						goss2 = false;
					}
					// Type 12 lines are always accepted; other lines only count when they lie
					// between the top and bottom thresholds, which are scaled by scaleFactor.
					if(type == 12 || (top >= topThreshold && bottom <= bottomThreshold)){
						// A type 14 line, or a type 10 line right of the left threshold, starts a
						// noise region so its words are skipped.
						if(type == 14
						|| (type == 10 && left > leftThreshold)){
							state = noiseRegion;
						}else if(type == 10 || type == 11 || type == 12){
							// Words collected so far belong to the previous utterance and are
							// stored before a new one is started.
							if(numberOfUtterances >= 0){
								utterances[numberOfUtterances].addWords(
									utteranceString);
							}
							// While goss2 is set the index is not advanced, so the next header
							// overwrites the current, incomplete utterance.
							if(!goss2){// If good continue on
								numberOfUtterances++;
							}// If goss2 just overwrite on this
							 // incomplete utterance.
							state = dayExpected;
							if(numberOfUtterances < maxUtterances){
								utterances[numberOfUtterances] =
									new ScannedUtterance(page, left, top,
										right, bottom);
							}
						}else if((type == 30 || type == 31 || type == 32
						|| type == 33 || type == 34 || type == 35)
						&& state != noiseRegion){
							nextWord = st.nextToken();
							if(nextWord == null){
								System.out.println(
									"Null token in 30-35 line at: " + line);
							}
							// Words after a header are read as day, hour, minute, second and
							// speaker in that order, then as utterance text.
							if(state == wordExpected){
								utteranceString += " " + nextWord;
							}else if(state == dayExpected){
								// The next five tokens are expected
								// to be day, hour, minute,
								// second, speaker
								// SEPARATE
								// (TRANSCRIPT)
								if(nextWord.indexOf("SEPARATE") >= 0){
									if(goss2){
										goss2 = false;
									}else{
										goss2 = true;
									}
								}else if(nextWord.indexOf("TRANSCRIPT") >= 0){
									goss2 = false;
								}
								day = nextWord;
								state = hourExpected;
							}else if(state == hourExpected){
								// The next five tokens are expected
								// to be day, hour, minute,
								// second, speaker
								// SEPARATE
								// (TRANSCRIPT)
								if(nextWord.indexOf("SEPARATE") >= 0){
									if(goss2){
										goss2 = false;
									}else{
										goss2 = true;
									}
								}else if(nextWord.indexOf("TRANSCRIPT") >= 0){
									goss2 = false;
								}
								hour = nextWord;
								state = minuteExpected;
							}else if(state == minuteExpected){
								minute = nextWord;
								state = secondExpected;
							}else if(state == secondExpected){
								utterances[numberOfUtterances]
									.addMet(day, hour, minute, nextWord);
								state = speakerExpected;
							}else if(state == speakerExpected){
								utterances[numberOfUtterances]
									.addSpeaker(nextWord);
								state = firstWordExpected;
								utteranceString = " ";
							}else if(state == firstWordExpected){
								utteranceString = nextWord;
								state = wordExpected;
							}
						}
					}else{// out of range
						if(type == 12){//testing
							System.out.println("Line out of position: "
								+ line + " on page " + page);
						}
					}
				}// End of if - I'm working with this line
			}// End of if (got a line of input)
		}// End of while (didn't finish reading the file)
		try{
			tin.close();
		}catch(IOException e){
			System.out.println("IOERROR: " + e.getMessage());
		}
	}// end of old format transcript parsing
	
	private void parseNewFormatScannedTranscriptPage(String ocrFile, int page){
		String line = null;
		boolean endOfFile = false;
		BufferedReader tin = null;
		String day = null;
		String hour = null;
		String minute = null;
		String second = null;
		String speaker = null;
		String nextWord;
		int type = 0;
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		try{
			tin = new BufferedReader(new FileReader(ocrFile));
		}catch(FileNotFoundException e){
			System.out.println("IOERROR (File not found):" + e.getMessage());
			e.printStackTrace();
			System.exit(-1);
		}
		while(
				numberOfUtterances < maxUtterances && !endOfFile){
			try{
				line = tin.readLine();// Primary indicator identifying line
			}catch(IOException e){
				System.out.println("IOERROR: " + e.getMessage());
				e.printStackTrace();
				System.exit(-1);
			}
			if(line == null){
				endOfFile = true;
			}else{// Got a line
				if(!endOfFile){
					StringTokenizer st = new StringTokenizer(line);
					// State 0 will not be used here (noiseRegion)
					try{
						type = Integer.parseInt(st.nextToken());
						left = Integer.parseInt(st.nextToken());
						top = Integer.parseInt(st.nextToken());
						right = Integer.parseInt(st.nextToken());
						bottom = Integer.parseInt(st.nextToken());
					}catch(NumberFormatException e){
						System.out.println("Nonnumeric data on line: " + line);
						System.exit(-1);
					}
					// In this format the line type alone says which field a token fills, so no
					// state is tracked; a MET is stored only when type 34 arrives, using the last
					// day, hour and minute seen.
					if(type == 10 || type == 11 || type == 12){
						if(numberOfUtterances >= 0){
							utterances[numberOfUtterances].addWords(
								utteranceString);
							utteranceString = "";
						}
						numberOfUtterances++;
						if(numberOfUtterances < maxUtterances){
							utterances[numberOfUtterances] =
								new ScannedUtterance(page, left, top, right, bottom);
						}
					}else if(type >= 30 && type <= 35 ){
						nextWord = st.nextToken();
						if(nextWord == null){
							System.out.println(
								"Null token in 30-35 line at: " + line);
						}
						if(type == 30){
							utteranceString += " " + nextWord;
						}else if(type == 31){
							// The next five tokens are expected
							// to be day, hour, minute,
							// second, speaker
							day = nextWord;
						}else if(type == 32){
							hour = nextWord;
						}else if(type == 33){
							minute = nextWord;
						}else if(type == 34){
							second = nextWord;
							utterances[numberOfUtterances]
								.addMet(day, hour, minute, second);
						}else if(type == 35){
							speaker = nextWord;
							utterances[numberOfUtterances]
								.addSpeaker(speaker);
						}
					}
				}// End of if - I'm working with this line
			}// End of if (got a line of input)
		}// End of while (didn't finish reading the file)
		try{
			tin.close();
		}catch(IOException e){
			System.out.println("IOERROR: " + e.getMessage());
		}
	}
	private boolean useSerialized = false;
	/**
	 * Returns the first two characters as an int, or 99 when they are not digits or exceed maxVal,
	 * so 99 marks a bad field for callers.
	 */
	private int validate(String intString, int maxVal){
		int result = 99;
		String twochar = twoChar(intString);
		try{
			result = Integer.parseInt(twochar);
			if(result > maxVal){
				result = 99;
			}
		}catch(NumberFormatException e){
			result = 99;
		}
		return result;
	}
	// Character co-occurrence hints would
	// be helpful here.
	private String twoChar(String raw){
		String result = null;
		if(raw == null || raw.length() == 0){
			result = "xx";
		}else if(raw.length() == 1){
			result = raw + "x";
		}else{
			result = raw.substring(0, 2);
		}
		return result;
	}
	private void setNewFormatMet(){
		int limit = 205200;
		int inc = 9600;
		int dayInt = 0;
		int hourInt = 0;
		int minuteInt = 0;
		int secondInt = 99;
		int goodTotal = 0;
		int[] goodIndexes = new int[50000];
		Met[] mets = new Met[50000];
		boolean[] remove = new boolean[50000];
		System.out.println("Processing Apollo 17 MET format.");
		for(int ix = 0; ix < numberOfUtterances; ix++){
			dayInt = validate(utterances[ix].ocrDay(), 12);
			hourInt = validate(utterances[ix].ocrHour(), 23);
			minuteInt = validate(utterances[ix].ocrMinute(), 60);
			secondInt = validate(utterances[ix].ocrSecond(), 60);
			if(dayInt != 99 && hourInt != 99 && minuteInt != 99
			 && secondInt != 99){// if all good
				goodIndexes[goodTotal] = ix;
				mets[goodTotal] =
					new Met(dayInt, hourInt, minuteInt, secondInt);
				// METs above the limit in seconds are moved on by inc seconds; both numbers are
				// fixed here.
				if(mets[goodTotal].seconds() > limit){
					mets[goodTotal] = new Met(mets[goodTotal], inc);
				}
				utterances[ix].setMet(mets[goodTotal]);
				goodTotal++;
			}
		}
		Met next = null;
		Met nextnext = null;
		Met last = null;
		Met lastlast = null;
		Met lastlastlast = null;
		last = new Met(0, 0, 0, 0);
		int firstDiff;
		int secondDiff;
		int thirdDiff;
		int fourthDiff;
		remove[0] = false;
		remove[1] = false;
		// Only indexes 2 to goodTotal-3 are tested, since each test needs two good METs on both
		// sides; fewer than five good METs leaves the loop empty.
		for(int ix = 2; ix < goodTotal - 2; ix++){
			next = null;
			lastlastlast = utterances[goodIndexes[ix - 2]].met();
			lastlast = utterances[goodIndexes[ix - 1]].met();
			last = utterances[goodIndexes[ix]].met();
			next = utterances[goodIndexes[ix + 1]].met();
			nextnext = utterances[goodIndexes[ix + 2]].met();
			firstDiff = lastlast.diff(lastlastlast);
			secondDiff = last.diff(lastlast);
			thirdDiff = next.diff(last);
			fourthDiff = nextnext.diff(next);
			// A MET is flagged when its neighbours on both outer sides still increase but it makes
			// a single spike or dip, e.g. 100, 110, 500, 130, 140 gives diffs 10, 390, -370, 10,
			// so 500 is flagged.
			if(firstDiff > 0 && fourthDiff > 0 && secondDiff + thirdDiff > 0
			 && ((secondDiff < 0 && thirdDiff > 0)
			 || (secondDiff > 0 && thirdDiff < 0))){
				System.out.println("Found bad Met at center of "
					+ lastlastlast.printable() +
					" " + lastlast.printable() + " "
					+ last.printable() + " " +
					next.printable() + " " +
					nextnext.printable());
				remove[ix] = true;
			}else{
				remove[ix] = false;
			}
		}
		remove[goodTotal - 1] = false;
		remove[goodTotal - 2] = false;
		for(int ix = 2; ix < goodTotal - 2; ix++){
			if(remove[ix]){
				utterances[goodIndexes[ix]].setMet(null);
			}
		}
		int delta;
		int hold = 0;
		int holdLimit = 5;
		Met base = utterances[goodIndexes[0]].met();
		int baseIndex = 0;
		// Utterances before the first good marker take its MET, since nothing earlier can anchor
		// them.
		for(int ix = 0; ix < goodIndexes[0]; ix++){
			utterances[ix].setMet(base);
		}
		for(int ix = 1; ix < goodTotal; ix++){
			if(utterances[goodIndexes[ix]].met() != null){
				// After more than holdLimit good markers that failed to move forward, the base is
				// moved to 120 seconds before the current marker so interpolation can resume from
				// there.
				if(hold > holdLimit && utterances[goodIndexes[ix - 1]].met() != null){
					base = new Met(utterances[goodIndexes[ix]].met(), -120);
					utterances[goodIndexes[baseIndex]].met = base;
					hold = 0;
				}
				// Delta spreads the gap from the base MET evenly over the utterances between
				// them, e.g. a gap of 60 seconds over 3 utterances gives 20 seconds per step.
				delta = utterances[goodIndexes[ix]].met().diff(base)
					/ (goodIndexes[ix] - goodIndexes[baseIndex]);
				if(delta > 0){ 
					// The utterances between two good markers are filled from the base MET, one
					// delta per utterance index, so unread METs step forward in time.
					for(int jx = goodIndexes[baseIndex] + 1; jx
							< goodIndexes[ix]; jx++){
						utterances[jx].setMet(new Met(base));
						utterances[jx].met()
							.adjust(delta * ((jx - goodIndexes[baseIndex])));
					}
					base = utterances[goodIndexes[ix]].met();
					baseIndex = ix;
					hold = 0;
				}else{
					// A marker at or before the base MET is not used as an anchor; hold counts how
					// many in a row were passed over.
					hold++;
				}
			}
		}
		// Utterances from the last base marker onward take the last base MET.
		for(int ix = goodIndexes[baseIndex]; ix < numberOfUtterances; ix++){
			utterances[ix].setMet(base);
		}
		System.out.println("Finished reading scanned transcript ("
			+ numberOfPages + " pages)");
	}
	private void setMet(){
		int dayInt = 0;
		int hourInt = 0;
		int minuteInt = 0;
		int secondInt = 99;
		for(int ix = 0; ix < numberOfUtterances; ix++){
			dayInt = validateDay(ix);
			hourInt = validateHour(ix);
			minuteInt = validateMinute(ix);
			secondInt = validateSecond(ix);
			utterances[ix].setMet(new Met(dayInt, hourInt,
				minuteInt, secondInt));
		}
		for(int ix = 0; ix < numberOfUtterances; ix++){
			// Force monotonic timing to deal with jumps in
			// time that are candidates for OCR error.
			if((ix > 0 && ((maxMet(ix).diff(utterances[ix].met()) < 0
				|| utterances[ix].met().diff(utterances[ix-1].met()) < 0)))){
				Met jump = new Met(utterances[ix-1].met());
				jump.increment();
				utterances[ix].setMet(jump);
			}
			// add shift
			if(utterances[ix].met().diff(shiftMet) > 0){
				utterances[ix].setMet(new
					Met(utterances[ix].met(), shiftSeconds));
			}
		}
		System.out.println("Finished reading scanned transcript ("
			+ numberOfPages + " pages)");
		for(int ix = 0; ix < numberOfPages; ix++){
			if(errorCount[ix] == 0){}
		}
	}
	/**
	* Looks ahead from an utterance for the first run of three
	* consecutive, fully confident, increasing MET markers and
	* projects that MET back to this utterance.  This helps to
	* detect discontinuities in the transcript MET markers
	* introduced by OCR while preserving ordering.
	*/
	private Met maxMet(int here){
		Met result = utterances[here].met();
		boolean done = false;
		int continuity = 0;
		int lastdiff;
		int threshold = 1000;
		// Scans forward until three increasing steps in a row, each under the threshold and from
		// fully confident utterances, are found.
		for(int ix = here + 1; ix < numberOfUtterances && !done; ix++){
			lastdiff = utterances[ix].met().diff(utterances[ix - 1].met());
			if(utterances[ix].confidence == 1.0 && lastdiff > 0 && lastdiff < threshold){
				continuity++;
			}else{
				continuity = 0;
			}
			if(continuity >= 3){
				done = true;
				// The MET found is moved back by one second per utterance between here and there,
				// e.g. finding it 5 utterances ahead subtracts 5 seconds.
				result = new Met(utterances[ix].met(), here - ix);
			}
		}
		return result;
	}
	private int validateDay(int index){
		String raw = fix(utterances[index].ocrDay(),14, utterances[index]);
		int result = 0;
		if(raw == null){
			result = 0;
		}else{
			try{
				result = Integer.parseInt(raw);
			}catch(NumberFormatException e){
				System.out.println("Tried to convert non-digits in OCR.");
				System.exit(-1);
			}
		}
		return result;
	}
	private int validateHour(int index){
		String raw = fix(utterances[index].ocrHour(), 24, utterances[index]);
		int result = 0;
		if(raw == null){
			result = 0;
		}else{
			try{
				result = Integer.parseInt(raw);
			}catch(NumberFormatException e){
				System.out.println("Tried to convert non-digits in OCR.");
				System.exit(-1);
			}
		}
		return result;
	}
	private int validateMinute(int index){
		String raw = fix(utterances[index].ocrMinute(),60, utterances[index]);
		int result = 0;
		if(raw == null){
			result = 0;
		}else{
			try{
				result = Integer.parseInt(raw);
			}catch(NumberFormatException e){
				System.out.println("Tried to convert non-digits in OCR.");
				System.exit(-1);
			}
		}
		return result;
	}
	public int getUtteranceIndex(Met when){
		// Note: duplicate code; setUtterance uses the same
		// binary search to find the utterance to display.
		int leftp = 0;// inclusive search boundary
		int rightp = numberOfUtterances; // exclusive
		int centerp = 0;
		if(transcriptExists){
			while(rightp > leftp){
				// The centre is rounded up so that leftp = centerp always moves the left bound and
				// the loop can end.
				centerp = leftp + (rightp - leftp + 1) / 2;
                                // When only one slot is left the centre reaches the exclusive
                                // bound, so the search ends with centerp outside the range.
                                if(centerp == rightp){ // Fix infinite loop
                                        rightp = leftp;
                                        continue;
                                }
				if(utterances[centerp].met().diff(when) > 0){
					// If centerp's sample is later than index
					// then index is to the left of centerp
					rightp = centerp;
				}else{
					// If centerp is earlier or exactly equal to then
					// b is at an equal or greater index.
					leftp = centerp;
				}
			}
			// Make centerp the largest index of known earlier or equal time.
			if(centerp >= numberOfUtterances){// Careful: Treated as separate case
				centerp = numberOfUtterances - 1; 
			}else if(centerp > 0 && utterances[centerp].met().diff(when) > 0){
					centerp--;
			}
		}
		return centerp;
	}
	private int validateSecond(int index){
		String raw = fix(utterances[index].ocrSecond(), 60, utterances[index]);
		int result = 0;
		if(raw == null){
			result = 0;
		}else{
			try{
				result = Integer.parseInt(raw);
			}catch(NumberFormatException e){
				System.out.println("Tried to convert non-digits in OCR.");
				System.exit(-1);
			}
		}
		return result;
	}
	// Returns the two corrected digits when below the limit, else null.
	private String fix(String field, int limit, ScannedUtterance u){
		String result = null;
		if(field != null && field.length() == 2){// Only two characters will process
			char c1 = fixChar(field.charAt(0), u);
			char c2 = fixChar(field.charAt(1), u);
			result = "" + c1 + c2;
			if(c1 < '0' || c1 > '9') result = null;
			if(c2 < '0' || c2 > '9') result = null;
		}
		try{
			if(result != null && Integer.parseInt(result) >= limit){
				result = null;
			}
		}catch(NumberFormatException e){ // Will never occur
			System.out.println("An impossible error has occurred :-)");
		}
		// Confidence adjustments.
		if(result == null){
			u.confidence = 0;
			// Errors are counted per page, so errorCount must have a slot for every page number an
			// utterance can carry.
			errorCount[u.pageNumber()]++;
		}
		return result;
	}
	private char fixChar(char c, ScannedUtterance u){
		char result = c;
		// Convert O 0 into 0
		if(c == 'O' || c == 'Q' || c == 'o'){
			result = '0';
		}else if(c == 'G' || c == '-' || c == '_'){
			result = '0';
		// Convert l i 1 ! into 1
		}else if(c == 'l' || c == 'i'){
			result = '1';
		}else if(c == '!' || c == 'I' || c == 't'){
			result = '1';// Don't know for a fact
		// Convert P ? into 2
		}else if(c == 'P' || c == '?'){
			result = '2';
		}else if(c == 'p'){
			result = '2';// Don't know for a fact
		}else if(c == 'B'){
			result = '3';
		}else if(c == 'h' || c == 'H' || c == 'k'){
			result = '4';
		}else if(c == 'S'){
			result = '5';
		}else if(c == 'b'){
			result = '6';
		}else if(c == 'y'){
			result = '7';
		}else if(c == 'g'){
			result = '9';
		}
		// Some intelligent voting could be in here, with error markers.
		// Each correction lowers the utterance confidence.
		if(result != c){
			if(u.confidence > 0){
				u.confidence -= 0.1;
			}
		}
		return result;
	}
	private void setSpeaker(){
		for(int ix = 0; ix < numberOfUtterances; ix++){
			utterances[ix].setSpeaker(utterances[ix].ocrSpeaker());
		}
	}
	public void setUtterance(Met when, ImagePanel scanned,
			ImagePanel resized, JScrollPane sp, JScrollPane rsp){
		// Find the correct utterance to display
		int leftp = 0;// inclusive search boundary
		int rightp = numberOfUtterances; // exclusive
		int centerp = 0;
		if(transcriptExists){
			while(rightp > leftp){
				centerp = leftp + (rightp - leftp + 1) / 2;
                                if(centerp == rightp){ // Fix infinite loop
                                        rightp = leftp;
                                        continue;
                                }
				if(utterances[centerp].met().diff(when) > 0){
					// If centerp's sample is later than index
					// then index is to the left of centerp
					rightp = centerp;
				}else{
					// If centerp is earlier or exactly equal to then
					// b is at an equal or greater index.
					leftp = centerp;
				}
			}
			// Make centerp the largest index of known earlier or equal time.
			if(centerp >= numberOfUtterances){// Careful: Treated as separate case
				centerp = numberOfUtterances - 1; 
			}else if(centerp > 0 && utterances[centerp].met().diff(when) > 0){
					centerp--;
			}
			int index = centerp;
			int utterancePageNumber = utterances[index].pageNumber();
			// A new page image is only loaded when the page changes, and the loader waits for it,
			// so the panels never show a half-loaded page.
			if(utterancePageNumber != lastPageNumber){
				lastImage = scannedImage;
				scannedImage =  toolkit.getImage(images[utterancePageNumber]);
				try{
					tracker.addImage(scannedImage, trackerNumber);
					tracker.waitForID(trackerNumber);
				}catch(Exception e){}
				scanned.setImage(scannedImage, utterances[index]);// Loads image.
				resized.setImage(scannedImage, utterances[index]);
				// Two tracker IDs alternate so the new image is waited on under an ID other than
				// the one holding the previous image, which is then removed.
				if(trackerNumber == 0){
					trackerNumber = 1;
				}else{
					trackerNumber = 0;
				}
				if(lastImage != null){
					tracker.removeImage(lastImage);
				}
			}else{
				// If this is not a new page, then we're just scrolling
				// on the last image, which is already loaded, so we
				// just adjust the scanned segment accordingly.
				scanned.setBoundaries(utterances[index]);
				resized.setBoundaries(utterances[index]);
			}
			scanned.repaint();
			resized.repaint();
			utterances[index].scrollTo(sp.getVerticalScrollBar(), scaleFactor);
			utterances[index].scrollTo(rsp.getVerticalScrollBar(), scaleFactor);
			lastPageNumber = utterancePageNumber;
		}
	}
	public TimePairs loadTimePairs(){
		TimePairs result = new TimePairs();
		Met begin = utterances[0].met();
		Met past = utterances[0].met();
		// Segment on 5 minute breaks
		for(int ix = 1; ix < numberOfUtterances; ix++){
			// A gap of more than 300 seconds between utterances starts a new time pair.
			if(utterances[ix].met().diff(past) > 300){
				result.addPair(begin, past);
				begin = utterances[ix].met();
			}
			past = utterances[ix].met();
		}
		// Needs at least one utterance; with none the index used here is -1.
		result.addPair(begin, utterances[numberOfUtterances - 1].met());
		return result;
	}
	public boolean exists(){
		return transcriptExists;
	}
	
	public ScannedUtterance getUtterance(int index){
		return utterances[index];
	}
	public void index(){
        try {
    		System.out.println("Indexing to: " + root + "index");
            SimpleFSDirectory index =
				new SimpleFSDirectory(new File(root + "index"));
            IndexWriter writer =
				new IndexWriter(index,
				new IndexWriterConfig(
				Version.LUCENE_36,
					new StandardAnalyzer(
					Version.LUCENE_36)).setOpenMode(IndexWriterConfig.OpenMode.CREATE));
            for(int ix = 0; ix < numberOfUtterances; ix++){
                Document doc = new Document();
				if(utterances[ix].met() == null){
					System.out.println("Utterance "
						+ ix + " has no MET!!!");
				}
				// main client will match on exact met of utterance
				doc.add(new Field("met",
					utterances[ix].met().printable(),
					Field.Store.YES, Field.Index.NOT_ANALYZED));
				if(utterances[ix].ocrSpeaker() != null){
					doc.add(new Field("speaker",
						utterances[ix].ocrSpeaker(),
						Field.Store.YES, Field.Index.NOT_ANALYZED));
				}else{
					doc.add(new Field("speaker",
						"",
						Field.Store.YES, Field.Index.NOT_ANALYZED));
				}
				doc.add(new Field("words",
					utterances[ix].words(),
					Field.Store.YES,
					Field.Index.ANALYZED));
				// The utterance field stores the array index so a search hit can be mapped back to
				// an utterance.
				doc.add(new Field("utterance",// utterances array
					"" + ix,
					Field.Store.YES, Field.Index.NOT_ANALYZED));
				writer.addDocument(doc);
            }
            writer.close();
        } catch (IOException e) {
            // TODO Find a better way to handle the exceptions out of here
            System.out.println(
				" caught a " + e.getClass() +
				"\n with message: " + e.getMessage());
        }
	}
	
	public void findLargestIndex(){
		// largestIndex becomes the first empty slot; it stays unchanged when every slot is filled.
		for(int ix = 0; ix < maxUtterances; ix++){
			if(utterances[ix] == null){
				largestIndex = ix;
				break;
			}
		}
	}
}
