import java.io.Serializable;

import javax.swing.JScrollBar;

/*
 * A ScannedUtterance is a block, consisting of a speaker identification and
 * a list of words, that the OCR package found in the transcript. It also
 * aligns to a MET timestamp. It does not correspond with one of the transcript
 * page segmentation rectangles, but is instead an accumulation of one or
 * more segmentation rectangle results.
 */
public class ScannedUtterance implements Serializable {

	// These should really all be Textfields
	int pageNumber;

	int left = 0, top = 0, right = 0, bottom = 0;

	String day, hour, minute, second;

	Met met;

	String scannedSpeaker;

	String words;

	public double confidence;

	/*
	 * The Scanned Utterance needs to know what segmentation rectangle it came
	 * from (for locating it on the JViewport), and the positions of the region
	 */
	public ScannedUtterance(int p, int aleft, int atop, int aright, int abottom) {
		pageNumber = p;
		left = aleft;
		top = atop;
		right = aright;
		bottom = abottom;
		// Every utterance starts at full confidence.
		confidence = 1.0;
	}

	/*
	 * This utterance might have a MET timestamp
	 */
	public void addMet(String day, String hour, String minute, String second) {
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public void setMet(Met t) {
		met = t;
	}

	/*
	 * It might have a speaker
	 */
	public void addSpeaker(String s) {
		scannedSpeaker = s;
	}

	/*
	 * It doesn't always have text because the segmentation rectangles from the
	 * OCR package serve the dual purpose of flagging locations of the speaker
	 * names as well as the entire text
	 */

	/*
	 * Add words to an utterance, overwriting anything that's already there
	 */
	public void addWords(String w) {
		words = w;
	}

	/*
	 * Add words to an utterance, but only if it doesn't already have any
	 */
	public void flushWords(String w) {
		if (words == null) {
			words = w;
		}
	}

	public Met met() {
		return met;
	}

	public int pageNumber() {
		return pageNumber;
	}

	public String ocrSpeaker() {
		return scannedSpeaker;
	}

	public void setSpeaker(String s) {

	}

	public String scannedSpeaker() {
		return scannedSpeaker;
	}

	public String ocrDay() {
		return day;
	}

	public String ocrHour() {
		return hour;
	}

	public String ocrMinute() {
		return minute;
	}

	public String ocrSecond() {
		return second;
	}

	public String words() {
		return words;
	}

	/*
	 * Used to position the scroll thumbs on the transcript viewport
	 */
	public void scrollTo(JScrollBar verticalScrollBar, double scale) {
		int scrollMin;
		int scrollMax;
		int scrollExtent;
		// Ten-pixel margin kept above and below the scaled region when it is brought into view.
		int scrollSpacer = 10;
		// No change is made while the user is dragging the thumb, so this call never fights the
		// drag.
		if (!verticalScrollBar.getValueIsAdjusting()) {
			scrollMin = verticalScrollBar.getValue();
			scrollMax = verticalScrollBar.getMaximum();
			scrollExtent = verticalScrollBar.getModel().getExtent();
			// The region's top and bottom are page coordinates multiplied by scale to get
			// scroll-bar units, e.g. top 200 at scale 0.5 gives 100 - 10 = 90.
			scrollMin = (int) (top * scale - scrollSpacer);
			if (scrollMin < 0) {
				scrollMin = 0;
			}
			scrollMax = (int) (bottom * scale + scrollSpacer);
			if (scrollMax > verticalScrollBar.getMaximum()) {
				scrollMax = verticalScrollBar.getMaximum();
			}

			int moreSpace;
			// Viewports taller than 320 units get a 60-unit lead instead of 10.
			if (scrollExtent > (300 + (2 * scrollSpacer))) {
				moreSpace = 60;
			} else {
				moreSpace = 10;
			}
			// If the view starts below the region's top, scroll up to just above it; otherwise
			// scroll down only when the region's bottom is out of view.
			if (verticalScrollBar.getValue() > scrollMin) {
				verticalScrollBar.setValue(scrollMin - moreSpace);
			} else if ((verticalScrollBar.getValue() + scrollExtent) < scrollMax) {
				// Compares the scaled height with the extent; when the region is too tall to
				// fit, its top is shown rather than its bottom.
				if (scrollExtent < ((bottom - top) * scale + 2 * scrollSpacer)) {
					verticalScrollBar.setValue(scrollMin - moreSpace);
				} else {
					verticalScrollBar
							.setValue(scrollMax - scrollExtent + moreSpace);
				}
			}
		}
	}
}
