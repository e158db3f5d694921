/*
 * Fills a fixed 42-cell face grid from images under the assets "face/" folder, named by the faces
 * list. Cells 0 to faceCount-1 show faces in order, the last cell (41) shows faces[faceCount], and
 * the cells in between are invisible. For example, with faceCount 20, cells 20 to 40 are hidden
 * and cell 41 shows the 21st name.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalnotra.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceGridAdapter extends BaseAdapter {

	private List<String> faces;
	private Context	     context;
	private int faceCount;

	public FaceGridAdapter(List<String> faces, Context context, int faceCount) {
		this.faces = faces;
		this.context = context;
		this.faceCount = faceCount;
	}

	/**
	 * Drops the context. getView needs it for inflating and for assets, so call this only once the
	 * grid no longer draws.
	 */
	public void clearContext(){
		context = null;
	}

	public Object getItem(int position) {
		return faces.get(position);
	}

	public int getCount() {
		return 42;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated views are reused through the ViewHolder tag, so each call resets visibility
			// before choosing an image.
			convertView = LayoutInflater.from(context).inflate(R.layout.tk_face_image_wb, null);
			holder.image = (ImageView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.image.setVisibility(ImageView.VISIBLE);
		try {
			if(position < faceCount){
				InputStream in = context.getAssets().open("face/"+ faces.get(position));
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				holder.image.setImageBitmap(bitmap);
			}
			if(position == 41){
				InputStream in = context.getAssets().open("face/" + faces.get(faceCount));
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				holder.image.setImageBitmap(bitmap);
			}
			if(position >= faceCount && position < 41){
				holder.image.setVisibility(ImageView.INVISIBLE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public class ViewHolder {

		public ImageView image;
	}

}
