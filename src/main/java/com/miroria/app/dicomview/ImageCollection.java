/*
 * Holds the DCMImage list a Broker returns for one QueryData and notifies registered listeners
 * once the collection is populated. Filling either starts an ImageCollectionLoadThread through
 * populate, or blocks in populateAndWait, which asks the broker, sorts the array with
 * ImageComparator and appends it in order. The static compare method defines an ordering by study
 * date or time, then instance creation time, acquisition time and SOP instance, reversed when the
 * configured sort value is negative. The images list and the loaded flag are shared state, and
 * reset drops the list altogether.
 */
package com.miroria.app.dicomview;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.SDate;
import com.miroria.api.utils.StringHlpr;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.EventListenerList;

/**
 * A group of images to be viewed by image viewer; the collection is populated from a queryData object.
 */
public class ImageCollection {
	/**
	 * Shared by every collection: the property key and fallback that compare reads on each call,
	 * where a negative value means descending and anything else ascending.
	 */
	static public String sortProperty = "";
	static public int sortDefault = 1;
	QueryData queryData;
	List<DCMImage> images;
	Broker broker;
	EventListenerList listeners = new EventListenerList();

	boolean loaded=false;

	public ImageCollection(QueryData q, Broker b) {
		queryData = q;
		broker = b;
		images = Collections.synchronizedList(new Vector<DCMImage>());
		loaded = false;
	}

	public boolean populate(){
		loaded = false;
		clearImages();
		// Returns true without waiting, with loaded left false here.
		new ImageCollectionLoadThread(this).start();
		return true;
	}
	
	public boolean populateAndWait(){		
		clearImages();
		DCMImage[] dcmImages = broker.getDCMImages(queryData);
		// A null broker result leaves the collection empty and loaded unchanged.
		if (dcmImages == null) return false;
		sortImages(dcmImages);
		for(int i=0; i < dcmImages.length; i++){
			DCMImage image = dcmImages[i];
			images.add(image);
		}
		
		loaded = true;
		return true;
	}

	int getImageCount() {
		return images.size();
	}

	private void clearImages(){
		// Returns early once reset has set images to null.
		if(images == null) return;
		for(DCMImage image : images)
			image.clear();
		images.clear();
	}

	void reset(){
		if(images != null){
			clearImages();
			images = null;
		}
		loaded = false;
	}

	DCMImage getImage(int i) {
		// Negative or too-large indexes give null instead of throwing.
		if(i < 0) return null;

		if(i < images.size())
			return images.get(i);

		return null;
	}


	

	protected static int compareSopInstances(ImageComparisonAdapter a, ImageComparisonAdapter b){
		int rv = 0;
		String regPatternString;
		if((regPatternString = a.getSopInstance()) == null)
			return    rv;
		if((regPatternString = b.getSopInstance()) == null) 
			return    rv;
		regPatternString = defaultSopPattern;
		
		Pattern		regPattern = Pattern.compile( regPatternString );
		Matcher		aMatcher   = regPattern.matcher( a.getSopInstance() );
		Matcher		bMatcher   = regPattern.matcher( b.getSopInstance() );

		// Walks the matches in pairs; the first pair whose left-trimmed text differs decides, and
		// running out of matches on either side yields 0.
		while( rv == 0 ){
			if( ! aMatcher.find() )    return rv;
			if( ! bMatcher.find() )    return rv;

			String		aGroup     = aMatcher.group();
			String		bGroup     = bMatcher.group();


			if( aGroup != null )     aGroup = StringHlpr.ltrim(aGroup,""); 
			if( bGroup != null )     bGroup = StringHlpr.ltrim(bGroup,"");

			rv = compareStrings( aGroup,  bGroup );
		}

		return    rv;
	}


	static int compareStrings( String a, String b ){
		if(       a == null ){
			if( b == null )    return    0;
			return    -1;
		}else if( b == null )    return    1;

		int			aLength  = a.length();

		// A shorter string sorts first, e.g. "9" against "10" gives 1 - 2 = -1.
		if( aLength != b.length() )    return    a.length() - b.length();
		if( b.equals( a ) )            return    0;

		// difference of the first characters that do not match
		int         idx  = 0;
		int         diff = 0;
		// With equal lengths the first differing character decides, e.g. "12" against "15" gives
		// '2' - '5' = -3.
		while( diff == 0 && idx < a.length() )
			diff = a.charAt( idx ) - b.charAt( idx++ );
		return    diff;
	}

	protected static int compareInstanceCreationTimes(ImageComparisonAdapter a, ImageComparisonAdapter b){
		int rv = 0;
		SDate ta = a.getInstanceCreationTime();
		if(ta == null) return rv;
		ta = b.getInstanceCreationTime();
		if(ta == null) return rv;
		ta = a.getInstanceCreationTime();
		rv = ta.compareTo( b.getInstanceCreationTime());
		return rv;
	}

	protected static int compareAcquisitionDateTimes(ImageComparisonAdapter a, ImageComparisonAdapter b){
		int rv = 0;
		Timestamp ta =  a.getAcquisitionDateTime();
		if(ta == null) return rv;
		ta = b.getAcquisitionDateTime();
		if(ta == null) return rv;
		ta = a.getAcquisitionDateTime();
		rv = ta.compareTo( b.getAcquisitionDateTime());
		return rv;
	}

	protected static int compareStudyDates(ImageComparisonAdapter a, ImageComparisonAdapter b){
		int rv = 0;
		java.util.Date da = a.getStudyTime();
		// Study times decide when both exist; otherwise study dates are compared, and a date
		// missing on either side counts as equal.
		if(da == null ||
				b.getStudyTime() == null ){
			da = a.getStudyDate();
		} else {
			return a.getStudyTime().compareTo( b.getStudyTime());
		}
		if(da == null) return rv;
		da = b.getStudyDate();
		if(da == null) return rv;
		da = a.getStudyDate();
		rv = da.compareTo( b.getStudyDate());
		return rv;
	}

	protected static int compare(ImageComparisonAdapter a, ImageComparisonAdapter b) {
		int dir = AProperties.getInt(sortProperty, sortDefault);
		dir = dir < 0 ? -1 : 1;

		int rv = 0;
		// A null image compares equal to anything.
		if(a == null) return rv * dir;
		if(b == null) return rv * dir;

		// Each step only breaks ties left by the one before it, and the sign is multiplied by dir,
		// so dir -1 turns -3 into 3.
		if((rv = compareStudyDates(a,b)) != 0) return rv * dir;
		if((rv = compareInstanceCreationTimes(a,b)) != 0) return rv * dir;
		if((rv = compareAcquisitionDateTimes(a,b)) != 0) return rv * dir;
		rv = compareSopInstances(a,b);
		return rv * dir;
	}

	void sortImages(DCMImage[] images) {
		Arrays.sort(images, new ImageComparator(this));
	}

	boolean isLoaded(){
		return loaded;
	}

	void addListener(ImageCollectionListener i){
		listeners.add(ImageCollectionListener.class, i);
	}

	void removeListener(ImageCollectionListener i){
		listeners.remove(ImageCollectionListener.class, i);
	}

	final void fireCollectionPopulated() {
		Object[] _listeners = listeners.getListenerList();
		ImageCollectionEvent e = null;
		// EventListenerList stores class and listener pairs, so stepping by two from the end
		// notifies the most recently added listener first; one event is created lazily and shared
		// by all.
		for (int i = _listeners.length - 2; i >=0; i-=2) {
			if (_listeners[i] == ImageCollectionListener.class) {
				if (e == null) {
					e = new ImageCollectionEvent(this);
				}
				((ImageCollectionListener)_listeners[i+1]).collectionPopulated( e );
			}
		}
	}
	
	private static final String	defaultSopPattern     =	"";
}
