package th.soldanix.invitefb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread, keeping them in a file cache under Consts.CATCH_DIR and in
 * memory, and sets each on its view on the main thread.
 */
public class ImageLoader
{
	private static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public ImageLoader(Context context)
	{
	}
	
	public void DisplayImage(final String url,final ImageView imageView)
	{
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap bitmap = getBitmap(url);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The view may show another friend by now
						if(bitmap != null && url.equals(imageViews.get(imageView)))
						{
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
	
	private Bitmap getBitmap(String url)
	{
		try
		{
			File cacheDir = new File(Consts.CATCH_DIR);
			File file = new File(cacheDir, String.valueOf(url.hashCode()));
			if(!file.exists())
			{
				cacheDir.mkdirs();
				// written beside it and renamed when whole, so that a cache file that exists is whole
				File part = File.createTempFile("img", ".part", cacheDir);
				InputStream is = new URL(url).openStream();
				FileOutputStream os = new FileOutputStream(part);
				byte[] buf = new byte[1024];
				int c;
				while((c = is.read(buf)) != -1)
				{
					os.write(buf, 0, c);
				}
				is.close();
				os.close();
				part.renameTo(file);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if(bitmap != null)
			{
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
