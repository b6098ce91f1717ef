/*
 * Loads a schedule of timed media clips from a list file into parallel arrays and drives a
 * MultiMediaPlayer from a MetClock. setVideo looks for the clip whose start and end bracket the
 * clock's current Met, loads it into the player and seeks to the matching point; nextVideo moves
 * the clock to each clip's start in turn and calls setVideo. Player events reach controllerUpdate,
 * which seeks and prefetches once the player is realized and starts the player and clock after
 * prefetch only while running is set. loadTimePairs and checkTime read the same arrays, and
 * lastVideoNumber records which clip is loaded.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

// Reads a list of timed media clips and plays the clip that matches the clock time
public class Video extends Component implements ControllerListener, Serializable{
	/**
	 * Size of every per-clip array; the read loop stops after this many clips even if the list
	 * file holds more lines.
	 */
	private static final int maxVideos=1000;
	/**
	 * Added only in shiftTime, so it moves the seek position of every clip by the same number of
	 * seconds.
	 */
	private static final int adjust=0;  // number of seconds to shift timings
	private static final int MAX_CHANNELS=1;

	private Toolkit toolkit = Toolkit.getDefaultToolkit();
	private MediaTracker tracker = new MediaTracker(this);
	private Image thisImage;
	private Image lastImage = null;

	/**
	 * Index i of files, startMets, endMets, offsets and isVideo all describe the i-th clip line of
	 * the list file.
	 */
	private String files[]=new String[maxVideos];
	private String currentFile = "N/A";

	private Met startMets[]=new Met[maxVideos];
	private Met endMets[]=new Met[maxVideos];
	private double offsets[]=new double[maxVideos];
	private boolean isVideo[]=new boolean[maxVideos];
       
	private int numberOfVideos;
	/**
	 * Stays -1 until setVideo matches a clip; controllerUpdate and checkTime index the arrays with
	 * it.
	 */
	private int lastVideoNumber=-1;
	private boolean ready;
    private MediaPlayer mp[];	
    private MultiMediaPlayer player;
    private MetClock clock;
    private Met lastMet;
    private boolean first=false;
    
    /**
     * Only when true does a PrefetchCompleteEvent start the player and the clock.
     */
    boolean running=false;
    boolean playing=false;
    boolean realizing=false;
    boolean prefetching=false;
    
    /**
     * Seek position handed to the player by the last prefetching setVideo call.
     */
    public Duration currentShiftTime=Duration.millis(0);
    /**
     * Position of nextVideo in the clip list.
     */
    int counter=0;
    /**
     * A missing list file, a read error or a non-numeric offset ends the program with
     * System.exit(-1) instead of throwing.
     */
    public Video(String path, String listFile){
    	String linea=null;
		int done=0,offset=0;
		BufferedReader in=null;
		try{
			System.out.println("Getting video: "+path+"lists/" + listFile);
			in=new BufferedReader(new FileReader(path+"lists/" + listFile));
		} catch(FileNotFoundException e){
			System.out.println("IOERROR (File not found):"+e.getMessage());
			e.printStackTrace();

			System.exit(-1);
		}

		// read in the timings from the timing file
		numberOfVideos=0;
		while(numberOfVideos<maxVideos && done == 0){			
			try{
	           	linea=in.readLine();
			} catch(IOException e){
    			System.out.println("IOERROR: "+e.getMessage());
    			e.printStackTrace();

    			System.exit(-1);
			}
		          	
			// stop reading at end of file or at the first line without a media file
			if(linea==null || !(linea.indexOf(".mpg")>=0 || linea.indexOf(".mp3")>=0 || linea.indexOf(".m4v")>=0 || linea.indexOf("wav")>=0))
				done=1;
			else{
				if(numberOfVideos<maxVideos){
					// trim leading and trailing spaces and then find the split
					linea = linea.trim();
					// A line holds start time, end time, file name and an optional "offset: N",
					// separated by spaces; the first two fields are parsed as Met values.
					int blank = linea.indexOf(" ");
					String start = linea.substring(0, blank);
					linea = linea.substring(blank).trim();
					startMets[numberOfVideos] = new Met(start);	
					int nextBlank = linea.indexOf(" ");
					String end=linea.substring(0, nextBlank); 
					linea=linea.substring(nextBlank).trim();
					endMets[numberOfVideos] = new Met(end);
					// get the file name and offset
					int offsetStart = linea.indexOf("offset: ");
					if(offsetStart<0){
						files[numberOfVideos] = "file:///"+path+"video/"+linea;
						offsets[numberOfVideos] = 0;		
					}
					else{
						files[numberOfVideos] = "file:///"+path+"video/"+linea.substring(0, offsetStart).trim();
						linea = linea.substring(offsetStart+"offset: ".length()).trim();
						try{
							// Whole seconds; they are added to seek and stop times in shiftTime,
							// controllerUpdate and checkTime.
							offset = Integer.parseInt(linea);
						} catch(NumberFormatException e){
							System.out.println("Invalid offset "+linea);		
							System.exit(-1);
						}
						offsets[numberOfVideos] = offset;
					}
					// determine if this files object is a video or audio	
					if(files[numberOfVideos].indexOf(".mp3")>=0 || files[numberOfVideos].indexOf(".wav")>=0) isVideo[numberOfVideos]=false;
					else isVideo[numberOfVideos]=true;
				} else{
					System.out.println("Max video list length exceeded.");
					System.exit(-1);
				}
				numberOfVideos ++;
			}		
		}	
		try{
			in.close();
		} catch(IOException e){
			System.out.println("IOERROR: "+e.getMessage());
			e.printStackTrace();
		}
		System.out.println("Finished reading video start times ("+numberOfVideos+" files)");
    }
	
    /**
     * The loop does not break, so if several clips contain the clock time, each one is loaded in
     * turn and the last one stays loaded in the player and in lastVideoNumber.
     */
    public void setVideo(MultiMediaPlayer player, MetClock clock, boolean doPrefetch){
    	int result=42;
    	Duration shift=Duration.millis(0);
    	boolean found=false;
    	this.clock=clock;
    	this.player=player;

    	for(int i=0;i<numberOfVideos;i++){
    		if(startMets[i].diff(this.clock.met)<=0 && endMets[i].diff(this.clock.met)>=0){
    			
    			found=true;
    			System.out.println("Starting video "+i+" at "+files[i]);
    			currentFile = files[i].substring(files[i].lastIndexOf('/')+1);
    			clock.stop();  			
    			player.stop();
    			playing=false;
    				
    			try{
    				String name[] = {files[i]};
    				result=player.setAllMedia(name);
    				player.getVideoPlayer().addControllerListener(this);
    			} catch (MediaException e) {
    				System.out.println("Player Unable to process: "+files[i]);
    				result=42;
    				System.exit(-1);
    			}  
    			
    			// Without prefetch the clip is loaded but no start position is set here.
    			if(doPrefetch){
    				clock.stop();
    				player.stop();
    				playing=false;                            
    				shift=shiftTime(i);
    				currentShiftTime=shift;
    				player.setStartTime(shift, result);
			    	prefetching=true;
				} 
    			lastVideoNumber=i;
    		} 	
    	}	

    	// With no matching clip the player is cleared and getFileName reports "N/A".
    	if(!found){
    		currentFile = "N/A";
	    	player.stop();
			player.clear();
		}
    	this.lastMet=clock.met;
    	if(playing){
    		first=false;
    	}
    	// The clock restarts even when no clip matched, so time keeps moving between clips.
    	clock.start();
        if(found && this.player!=null){
    		player.play();
        }
    }
    
    
    /**
     * Resets the clock to the next clip's start and reloads through setVideo with prefetch, using
     * this.player.
     */
    public void nextVideo(MediaPlayer player, MetClock clock){   	
    	clock.stop();
    	// counter walks startMets in list order and wraps to the first clip after the last.
    	clock.reset(new Met(startMets[counter++ % numberOfVideos]));  	
    	setVideo(this.player, clock, true);
    }
    
     // this method waits for the player to finish fetching and loading before sending a start frame message
    public void controllerUpdate(ControllerEvent e) {
        if (e instanceof RealizeCompleteEvent) {
                	// Media time in seconds is the offset plus clock.met.diff(start); with offset
                	// 5 and a diff of 12 the player seeks to 17, and the stop time is the offset
                	// plus the clip's length as end.diff(start).
                	player.getVideoPlayer().setMediaTime(new Time(0+offsets[lastVideoNumber]+(clock.met).diff(startMets[lastVideoNumber])));
                	player.getVideoPlayer().setStopTime(new Time(offsets[lastVideoNumber]+endMets[lastVideoNumber].diff(startMets[lastVideoNumber])));
                	player.getVideoPlayer().prefetch();
                	prefetching=true;
                	realizing=false;
    
            player.getVideoPlayer().getVisualComponent().setVisible(true);

        } 
        else
        {
            if (e instanceof PrefetchCompleteEvent){
            	// Prefetch can finish while running is false; the player is then left prefetched
            	// but not started.
            	if(running){
                	player.getVideoPlayer().start();   
                	clock.start();
                	playing=true;
                	player.getVideoPlayer().getVisualComponent().setVisible(true);
            	}

            	prefetching=false;
            }
          
        }
    }
    
  
	public void setRunning(boolean b){
		running=b;
	}

	// select timepairs as the begint/end times of all clips with word in the filename
	public TimePairs loadTimePairs(String word){
		// Clips are grouped in list order, so the list is expected to be sorted by start time.
		int first=1;
		Met firstTime=null,lastTime=null;
		TimePairs times=new TimePairs();
		
		for(int j=0;j<numberOfVideos;j++){
			if((files[j].indexOf(word)>=0) || (word.equals(".mp3") && files[j].indexOf(".wav")>=0)){
				if(first==1){
					firstTime=startMets[j];
					first=0;
				} else{
					// if it's a new sequence of clips, start a new timepair
					if(startMets[j].diff(lastTime)>30){
						times.addPair(firstTime,lastTime);
						firstTime=startMets[j];
					}
				}
				lastTime=endMets[j];
			}
		}
		
		// No file matched the word.
		if(first==1) {
			System.out.println("Null return!!!");
			return null;
		} else{	
			times.addPair(firstTime,lastTime);
			return times;
		}
	}
	
	// check what the video player thinks the time is relative to the actual video clock 
	public Met checkTime(){
		if(player.getStatus() == MediaPlayer.Status.PLAYING){
			// Fractional milliseconds are dropped by the long cast; for 17500 ms and offset 5 the
			// result is 17.5 minus 5, truncated to 12, added to the clip's start Met.
			long nanos = (long)player.getCurrentTime().toMillis()*1000000L;
        	int time=(int) ((nanos/1E09)-offsets[lastVideoNumber]);
        	Met videoClock=new Met(startMets[lastVideoNumber],time);
        	return videoClock;
        } else return null;
	}

   	public Duration shiftTime(int i){
    	// Seconds into the media file for the current clock time, e.g. offset 5 and a clock diff
    	// of 12 give 17 seconds.
    	return Duration.seconds(adjust+offsets[i]+clock.met.diff(startMets[i]));		
    }
    	
   	/**
   	 * Returns the name after the last slash of the loaded clip, or "N/A".
   	 */
   	public String getFileName(){
   		return(currentFile);
   	}
}
