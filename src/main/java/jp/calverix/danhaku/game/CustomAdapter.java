/*
 * Binds each MyMenuItem to a list row inflated from R.layout.mylist, filling three text fields and
 * a thumbnail. The thumbnail path is built from the item's BML path and opened from the app
 * assets. Recycled rows arrive as convertView, so every field is set again on each call.
 */
package jp.calverix.danhaku.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.calverix.danhaku.MyMenuItem;
import jp.calverix.danhaku.R;

public class CustomAdapter extends ArrayAdapter<MyMenuItem> {
	private LayoutInflater layoutInflater_;
	/**
	 * Shared decode options: RGB_565 stores two bytes per pixel and a sample size of 2 halves each
	 * side, so a 128x128 png decodes to 64x64.
	 */
	private static BitmapFactory.Options imageOptions = new BitmapFactory.Options();

	static {
		imageOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		imageOptions.inSampleSize = 2;    
	}

	public CustomAdapter(Context context, int textViewResourceId, List<MyMenuItem> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMenuItem item = getItem(position);

		if (convertView == null) {
			convertView = layoutInflater_.inflate(R.layout.mylist, null);
		}
       
		TextView text = (TextView)convertView.findViewById(R.id.textBmlName);
		text.setText(item.getText());
       
		TextView text2 = (TextView)convertView.findViewById(R.id.textClear);
		text2.setText(item.getClearString() );
		text2.setTextColor( item.getInfoStringColor() );
       
		TextView text3 = (TextView)convertView.findViewById(R.id.textStars);
		text3.setText( item.getStarsString() );
       
		ImageView image = (ImageView)convertView.findViewById(R.id.imageView1);
		try {
			String path = item.getBmlName();
			// Keeps the directory part, so "a/b/x.bml" becomes "a/b" and the thumbnail is looked
			// up as "a/b/thumbnails/<item>.bml.png".
			path = path.substring(0, path.lastIndexOf('/') );
			path = path + "/thumbnails/" + item.toString() + ".bml.png";
		
			InputStream istr = getContext().getAssets().open(path);
			image.setImageBitmap( BitmapFactory.decodeStream(istr, null, imageOptions));
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A missing asset clears the image, so a recycled row does not keep the previous
			// item's thumbnail.
			image.setImageBitmap(null);
		}
		
		return convertView;
	}
}
