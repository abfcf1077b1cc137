/*
 * Lays out a photo wall as rows of six pictures, alternating between two row layouts. Each row
 * covers the next six entries of the picture list. getView binds their image URLs, tags each slot
 * with the picture's tid, and makes a click open the large-picture screen for that tid. Holders
 * are kept as view tags, and viewHolders tracks the holder last used for each of the two row
 * types.
 */
package com.welririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welririx.activity.BigPicViewActivity;
import com.welririx.activity.R;
import com.welririx.model.ImageWallPicture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallAdapter extends BaseAdapter {

    private Context context;

    /**
     * Index 0 and index 1 hold the holder last bound for even and for odd rows; getView replaces
     * the entry for the row's type before reading it.
     */
    ArrayList<ImagePicsChunk> viewHolders;

    List<ImageWallPicture> picturesList;

    protected ImageLoader imageLoader;
    private DisplayImageOptions options;

    public PhotoWallAdapter(Context context, List<ImageWallPicture> picList) {
	this.context = context;
	this.picturesList = picList;

	// Two entries are added so that set(type, ...) in getView has an index to replace, since
	// ArrayList.set throws on an index past the end.
	viewHolders= new ArrayList<ImagePicsChunk>(2);

	viewHolders.add(new ImagePicsChunk() );
	viewHolders.add(new ImagePicsChunk() );
    }

    @Override
    public int getCount() {

	// Ceiling of size / 6. For example, 14 pictures give 14 / 6 = 2 full rows plus 1 for the
	// remaining 2, so 3 rows, and an empty list gives 0.
	return (picturesList.size()/6  + ((picturesList.size()%6>0)?1:0));
    }

    @Override
    public Object getItem(int position) {
	return null;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public int getViewTypeCount() {
	return 2;

    }

    /**
     * Even rows use type 0 (photo_list_item_one) and odd rows use type 1 (photo_list_item_two).
     */
    @Override
    public int getItemViewType(int position) {
	return position%2;

    }

    // 根据view对象的状态来重用现有的view对象
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// The loader and options are created on the first getView. Images are downsampled by an
	// integer sample size in RGB_565 and cached on disk but not in memory, with img_top shown
	// while loading, for an empty URI and on failure.
	if (imageLoader == null) {
	    imageLoader = ImageLoader.getInstance();
	    options = new DisplayImageOptions.Builder()
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .showImageOnLoading(R.drawable.img_top)
	    .showImageForEmptyUri(R.drawable.img_top)
	    .showImageOnFail(R.drawable.img_top)
	    .cacheInMemory(false)
	    .cacheOnDisc(true)
	    .build();
	}

	int type=getItemViewType(position);

	if (convertView == null) {

	    // For a new row, a fresh holder's six ImageViews are replaced by the six found in the
	    // inflated layout, and the holder becomes the view's tag.
	    viewHolders.set(type,  new ImagePicsChunk() );
	    if(type==0){
		convertView = inflater.inflate(R.layout.photo_list_item_one, null);
	    }else{
		convertView = inflater.inflate(R.layout.photo_list_item_two, null);
	    }
	    viewHolders.get(type).picsList.get(0).view = (ImageView) convertView.findViewById(R.id.img_picwall_1);
	    viewHolders.get(type).picsList.get(1).view = (ImageView) convertView.findViewById(R.id.img_picwall_2);
	    viewHolders.get(type).picsList.get(2).view = (ImageView) convertView.findViewById(R.id.img_picwall_3);
	    viewHolders.get(type).picsList.get(3).view = (ImageView) convertView.findViewById(R.id.img_picwall_4);
	    viewHolders.get(type).picsList.get(4).view = (ImageView) convertView.findViewById(R.id.img_picwall_5);
	    viewHolders.get(type).picsList.get(5).view = (ImageView) convertView.findViewById(R.id.img_picwall_6);
	    convertView.setTag(viewHolders.get(type));
	} else {
	    viewHolders.set(type, (ImagePicsChunk) convertView.getTag());
	}

	
	// temp is the index of this row's first picture; for example, row 2 starts at 12.
	int temp=position*6;
	// Stops at six or at the end of the list, whichever comes first; with 14 pictures, row 2 binds
	// slots 0 and 1 to pictures 12 and 13.
	for (int i=0;i<6&&temp+i<picturesList.size();i++) {
	    // A final copy, so the click listener opens this picture's tid even after the view is
	    // reused for another row.
	    final String tid = picturesList.get(temp+i).getTid();

	    imageLoader.displayImage(picturesList.get(temp+i).getPicURL(), viewHolders.get(type).picsList.get(i).view, options);
	    viewHolders.get(type).picsList.get(i).view.setTag(picturesList.get(temp+i).getTid());
	    viewHolders.get(type).picsList.get(i).tid=tid;
	    // Made visible again because a reused view may have had this slot hidden by a shorter row.
	    viewHolders.get(type).picsList.get(i).view.setVisibility(View.VISIBLE);
	    viewHolders.get(type).picsList.get(i).view.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    String pid=tid;
		    Intent intent = new Intent(context,BigPicViewActivity.class);
			intent.putExtra("bigpicTid", pid);
			context.startActivity(intent);
		}
	    });
	}
	// A row of fewer than six hides the slots left over from the row that its view showed before.
	for (int i = picturesList.size() - temp; i < 6; i++) {
	    // With 14 pictures on row 2, i runs from 14 - 12 = 2 to 5, hiding slots 2 to 5; for a full
	    // row the start is 6 or more, so nothing is hidden.
	    viewHolders.get(type).picsList.get(i).view.setVisibility(View.INVISIBLE);
	}

	return convertView;

    }

    /**
     * One picture slot: its ImageView and the tid of the picture it shows.
     */
    class ImagePic{
	ImageView view;
	String tid;
	public ImagePic(){
	    view = new ImageView(context);
	}
    }
    /**
     * Six slots per row, matching the six ImageViews of each row layout.
     */
    class ImagePicsChunk{
	public ArrayList<ImagePic> picsList;
	public ImagePicsChunk() {
	    picsList= new ArrayList<ImagePic>(6);
	    for(int i=0;i<6;i++) picsList.add(new ImagePic());
	}
    }

}
