/*
 * Loads and caches the game's bitmap art, and hands out images, drawables and strings chosen by
 * numeric ids. Construction fills bitmapList with world-map tiles through loadMapTileImage and
 * cityTileList with city art through loadCityImage, and parses the city tile XML. cityBuildList is
 * filled only when loadBuilds is called separately, so building getters return null until then.
 * All bitmap decoding goes through decodeBitmap. The remaining getters either look up these maps
 * by string key or fetch a Drawable or string from an id through a switch or a range check.
 */
package com.renlalia.client;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GameResource {
	/**
	 * Keyed by the name passed to loadMapTileImage and read by getBitmap, getNamedResource,
	 * GetTribeCityResource and GetTileObjectResource; loadAllResource clears it before refilling.
	 */
	private HashMap<String, Bitmap> bitmapList;//地图中的美术资源
	// 展现的绘图资源和实际资源保持一致
	private Boolean onlySource = true;
	/**
	 * Scale used by the one-argument centerToFit on both axes. It only matters for tiles loaded
	 * while onlySource is false, and changing it does not rescale bitmaps already cached.
	 */
	private float mapTileScale = 1.0f;
	/**
	 * Building art keyed by strings such as "humen_b5" and "build_upgrade"; it stays empty until
	 * loadBuilds runs.
	 */
	private HashMap<String, Bitmap> cityBuildList;
	private Hashtable<String, Bitmap> cityTileList;//城内地块美术资源
	/**
	 * Grid dimensions; getTileId uses the column count as the row stride.
	 */
	public static final int CityTileCountRow = 29;
	public static final int CityTileCountCol = 12;
	/**
	 * Names passed to loadMapTileImage, in first-load order. The contains check keeps each name
	 * once when loading is repeated, and nothing here clears the list.
	 */
	private List<String> mapTileNames;
	/**
	 * Tile entries parsed from R.xml.tileinfo by loadCityTiles; each loadAllResource call replaces
	 * the list.
	 */
	private ArrayList<CityTile> defaultCityTileDict;
	/**
	 * Reassigned on each call of the one-argument centerToFit; the three-argument overload uses
	 * its own local Matrix.
	 */
	Matrix matrix;

	/**
	 * The maps must exist before loadAllResource runs because the loaders write into them. After
	 * construction everything is loaded except cityBuildList.
	 */
	public GameResource() {
		Utils.debug("new GameResource");
		bitmapList = new HashMap<String, Bitmap>();
		cityBuildList = new HashMap<String, Bitmap>();
		mapTileNames = new ArrayList<String>();
		cityTileList = new Hashtable<String, Bitmap>();
	
		loadAllResource();
	}

	/**
	 * Only bitmapList is cleared. cityTileList entries are overwritten key by key by put, so any
	 * key that is not reloaded keeps its old bitmap. System.gc afterwards only asks the runtime to
	 * reclaim the replaced bitmaps.
	 */
	public void loadAllResource() {
		bitmapList.clear();
		Resources res =MGameApplication.Instance().getResources();
		loadAllMapTileImages(res);

		defaultCityTileDict = loadCityTiles(R.xml.tileinfo);
		System.gc();
	}

	/**
	 * A null res falls back to the application context's resources. res is passed on to
	 * loadMapTileImage, while loadCityImage takes no res and reads the application resources
	 * itself.
	 */
	public void loadAllMapTileImages(Resources res) {
		if (res == null) {
			res = MGameApplication.Instance().getApplicationContext().getResources();
		}

		// Keys are the literal strings given here. The caodi keys carry a .png suffix and most
		// others do not, so a lookup must use exactly the same spelling.
		loadMapTileImage("caodi10.png", res, R.drawable.caodi10);
		loadMapTileImage("caodi11.png", res, R.drawable.caodi11);
		loadMapTileImage("caodi12.png", res, R.drawable.caodi12);
		loadMapTileImage("caodi13.png", res, R.drawable.caodi13);
		loadMapTileImage("caodi14.png", res, R.drawable.caodi14);

		loadMapTileImage("tile_bg", res, R.drawable.tile_bg);
		loadMapTileImage("tile_m1", res, R.drawable.tile_m1);

		loadMapTileImage("mapcity_humen1", res, R.drawable.mapcity_humen1);
		loadMapTileImage("mapcity_humen2", res, R.drawable.mapcity_humen2);
		loadMapTileImage("mapcity_humen3", res, R.drawable.mapcity_humen3);

		loadMapTileImage("mapcity_cyborg1", res, R.drawable.mapcity_cyborg1);
		loadMapTileImage("mapcity_cyborg2", res, R.drawable.mapcity_cyborg2);
		loadMapTileImage("mapcity_cyborg3", res, R.drawable.mapcity_cyborg3);

		loadMapTileImage("mapcity_machine1", res, R.drawable.mapcity_machine1);
		loadMapTileImage("mapcity_machine2", res, R.drawable.mapcity_machine2);
		loadMapTileImage("mapcity_machine3", res, R.drawable.mapcity_machine3);

		// From here the city art goes into cityTileList and is read back through
		// getCityIconByName, getCityTileImages and getCityDiji.
		loadCityImage("bg", R.drawable.bg);
		loadCityImage("city_tile1", R.drawable.city_tile1);
		loadCityImage("city_wall_right", R.drawable.city_wall_right);
		loadCityImage("city_wall_1", R.drawable.city_wall_1);
		loadCityImage("city_wall_2", R.drawable.city_wall_2);
		loadCityImage("city_wall_left", R.drawable.city_wall_left);
		loadCityImage("city_wall_4", R.drawable.city_wall_4);

		loadCityImage("cit_wall_right", R.drawable.cit_wall_right);
		loadCityImage("city_wall_3", R.drawable.city_wall_3);
		loadCityImage("city_wall_door", R.drawable.city_wall_door);

		loadCityImage("city_wall_bottom", R.drawable.city_wall_bottom);
		loadCityImage("build_hospital", R.drawable.build_hospital);
		loadCityImage("build_upgrade", R.drawable.b_upgrade);
		loadCityImage("build_upgrade2", R.drawable.b_upgrade_1);

		loadCityImage("nd3_banner_logo.png", R.drawable.nd3_banner_logo);
		loadCityImage("new_palyer", R.drawable.new_palyer);
		loadCityImage("btn_showname", R.drawable.btn_showname);
		loadCityImage("btn_chat", R.drawable.btn_chat);
		loadCityImage("city_lock", R.drawable.city_lock);
		loadCityImage("bg_build", R.drawable.bg_build);
		loadCityImage("city_diji", R.drawable.diji);
		// The trading_* images go into bitmapList like the map tiles above, so they are read with
		// getBitmap or getNamedResource, not getCityIconByName.
		loadMapTileImage("trading_center1", res, R.drawable.trading_center1);
		loadMapTileImage("trading_center2", res, R.drawable.trading_center2);
		loadMapTileImage("trading_center3", res, R.drawable.trading_center3);
		loadMapTileImage("trading_center7", res, R.drawable.trading_center7);
		loadMapTileImage("trading_center8", res, R.drawable.trading_center8);
		loadMapTileImage("trading_center9", res, R.drawable.trading_center9);
		loadMapTileImage("trading_center10", res, R.drawable.trading_center10);
		loadMapTileImage("trading_tower1", res, R.drawable.trading_tower1);
		loadMapTileImage("trading_tower2", res, R.drawable.trading_tower2);
		loadMapTileImage("trading_base1", res, R.drawable.trading_base1);
		loadMapTileImage("trading_base2", res, R.drawable.trading_base2);
	}

	/**
	 * Returns null for a name that loadCityImage did not store.
	 */
	public Bitmap getCityIconByName(String iconName) {
		return cityTileList.get(iconName);
	}

	/**
	 * Walks the pull-parser events of the given XML resource and makes one CityTile for each start
	 * tag named tile. It copies the src, layer, row, col and index attributes, and a missing int
	 * attribute defaults to 0. On a parse or I/O error the stack trace is printed and the tiles
	 * gathered so far are returned, so callers get a possibly partial list instead of an
	 * exception.
	 */
	private ArrayList<CityTile> loadCityTiles(int styleXmlID) {
		{
			ArrayList<CityTile> dict = new ArrayList<CityTile>();
			try {
				XmlResourceParser parser = MGameApplication.Instance().getResources().getXml(styleXmlID);
				while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlResourceParser.START_TAG) {
						if (parser.getName().equals("tile")) {

							CityTile t = new CityTile();
							// An empty src is stored as null, so a tile written with src=""
							// carries no image name.
							String s = parser.getAttributeValue(null, "src")
									.equals("") ? null : parser.getAttributeValue(
									null, "src");
							int layer = parser.getAttributeIntValue(null,
									"layer", 0);
							int row = parser.getAttributeIntValue(null, "row",
									0);
							int col = parser.getAttributeIntValue(null, "col",
									0);
							// The index attribute becomes the tile's point id.
							int pointID = parser.getAttributeIntValue(null,
									"index", 0);
							t.setSrc(s);
							t.setLayer(layer);
							t.setRow(row);
							t.setCol(col);
							t.setPointID(pointID);
							dict.add(t);
						}
					} else if (parser.getEventType() == XmlResourceParser.END_TAG) {
					} else if (parser.getEventType() == XmlResourceParser.TEXT) {
					}
					/* 移动到下一个事件 */
					parser.next();
				}
				parser.close(); // 关闭xml parser
				return dict;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return dict;
		}
	}

	public ArrayList<CityTile> getDefaultCityTileDict() {
		return defaultCityTileDict;
	}

	/**
	 * Row-major index with a stride of CityTileCountCol: row 2, col 5 gives 2*12+5 = 29. col is
	 * not range-checked, so row 0, col 12 yields the same id as row 1, col 0.
	 */
	private int getTileId(int row, int col) {
		return row * CityTileCountCol + col;
	}

	/**
	 * Returns the field itself, so a caller's changes to the table are seen by every later lookup
	 * in this class.
	 */
	public Hashtable<String, Bitmap> getCityTileImages() {
		return cityTileList;
	}

	/**
	 * 加载城市图片资源
	 */
	private void loadCityImage(String id, int resID) {
		// put replaces any earlier bitmap under the same id, which lets loadBuilds reload the wall
		// images. Because this is a Hashtable, a null result from decodeBitmap makes put throw
		// NullPointerException instead of storing an empty entry.
		cityTileList.put(id, decodeBitmap(MGameApplication.Instance().getResources(), resID));
	}

	/**
	 * Same as getCityIconByName("city_diji"); that key holds R.drawable.diji.
	 */
	public Bitmap getCityDiji() {
		return getCityTileImages().get("city_diji");
	}

	/**
	 * Maps troop ids 1 to 36 onto troop_1 to troop_36 through a switch, not arithmetic on resource
	 * ids, and returns null for any other id. The Drawable is fetched from cxt's resources on each
	 * call rather than cached.
	 */
	public Drawable getTroopBitmap(Context cxt, int id) {
		Drawable b=null;
		switch (id) {
		case 1:
			b = cxt.getResources().getDrawable(R.drawable.troop_1);
			break;
		case 2:
			b = cxt.getResources().getDrawable(R.drawable.troop_2);
			break;
		case 3:
			b = cxt.getResources().getDrawable(R.drawable.troop_3);
			break;
		case 4:
			b = cxt.getResources().getDrawable(R.drawable.troop_4);
			break;
		case 5:
			b = cxt.getResources().getDrawable(R.drawable.troop_5);
			break;
		case 6:
			b = cxt.getResources().getDrawable(R.drawable.troop_6);
			break;
		case 7:
			b = cxt.getResources().getDrawable(R.drawable.troop_7);
			break;
		case 8:
			b = cxt.getResources().getDrawable(R.drawable.troop_8);
			break;
		case 9:
			b = cxt.getResources().getDrawable(R.drawable.troop_9);
			break;
		case 10:
			b = cxt.getResources().getDrawable(R.drawable.troop_10);
			break;
		case 11:
			b = cxt.getResources().getDrawable(R.drawable.troop_11);
			break;
		case 12:
			b = cxt.getResources().getDrawable(R.drawable.troop_12);
			break;
		case 13:
			b = cxt.getResources().getDrawable(R.drawable.troop_13);
			break;
		case 14:
			b = cxt.getResources().getDrawable(R.drawable.troop_14);
			break;
		case 15:
			b = cxt.getResources().getDrawable(R.drawable.troop_15);
			break;
		case 16:
			b = cxt.getResources().getDrawable(R.drawable.troop_16);
			break;
		case 17:
			b = cxt.getResources().getDrawable(R.drawable.troop_17);
			break;
		case 18:
			b = cxt.getResources().getDrawable(R.drawable.troop_18);
			break;
		case 19:
			b = cxt.getResources().getDrawable(R.drawable.troop_19);
			break;
		case 20:
			b = cxt.getResources().getDrawable(R.drawable.troop_20);
			break;
		case 21:
			b = cxt.getResources().getDrawable(R.drawable.troop_21);
			break;
		case 22:
			b = cxt.getResources().getDrawable(R.drawable.troop_22);
			break;
		case 23:
			b = cxt.getResources().getDrawable(R.drawable.troop_23);
			break;
		case 24:
			b = cxt.getResources().getDrawable(R.drawable.troop_24);
			break;
		case 25:
			b = cxt.getResources().getDrawable(R.drawable.troop_25);
			break;
		case 26:
			b = cxt.getResources().getDrawable(R.drawable.troop_26);
			break;
		case 27:
			b = cxt.getResources().getDrawable(R.drawable.troop_27);
			break;
		case 28:
			b = cxt.getResources().getDrawable(R.drawable.troop_28);
			break;
		case 29:
			b = cxt.getResources().getDrawable(R.drawable.troop_29);
			break;
		case 30:
			b = cxt.getResources().getDrawable(R.drawable.troop_30);
			break;
		case 31:
			b = cxt.getResources().getDrawable(R.drawable.troop_31);
			break;
		case 32:
			b = cxt.getResources().getDrawable(R.drawable.troop_32);
			break;
		case 33:
			b = cxt.getResources().getDrawable(R.drawable.troop_33);
			break;
		case 34:
			b = cxt.getResources().getDrawable(R.drawable.troop_34);
			break;
		case 35:
			b = cxt.getResources().getDrawable(R.drawable.troop_35);
			break;
		case 36:
			b = cxt.getResources().getDrawable(R.drawable.troop_36);
			break;
		}
		return b;
	}

	/**
	 * 加载建筑图片资源
	 */
	public void loadBuilds(Resources res) {
		// Keys humen_b1 to humen_b4 hold the city_res_* images, and the higher keys hold the
		// matching b_humen_* images. Numbers 9, 20 to 22, 28, 31, 32 and 35 to 37 have no entry,
		// so getBuildDrawable, and getBuildBitmap for ids above 4, fall back to humen_b10 for
		// them.
		cityBuildList.put("humen_b1", decodeBitmap(res, R.drawable.city_res_shui));
		cityBuildList.put("humen_b2", decodeBitmap(res, R.drawable.city_res_you));
		cityBuildList.put("humen_b3", decodeBitmap(res, R.drawable.city_res_kuang));
		cityBuildList.put("humen_b4", decodeBitmap(res, R.drawable.city_res_jingti));
		cityBuildList.put("humen_b5", decodeBitmap(res, R.drawable.b_humen_5));
		cityBuildList.put("humen_b6", decodeBitmap(res, R.drawable.b_humen_6));
		cityBuildList.put("humen_b7", decodeBitmap(res, R.drawable.b_humen_7));
		cityBuildList.put("humen_b8", decodeBitmap(res, R.drawable.b_humen_8));
		cityBuildList.put("humen_b10", decodeBitmap(res, R.drawable.b_humen_10));
		cityBuildList.put("humen_b11", decodeBitmap(res, R.drawable.b_humen_11));
		cityBuildList.put("humen_b12", decodeBitmap(res, R.drawable.b_humen_12));
		cityBuildList.put("humen_b13", decodeBitmap(res, R.drawable.b_humen_13));
		cityBuildList.put("humen_b14", decodeBitmap(res, R.drawable.b_humen_14));
		cityBuildList.put("humen_b15", decodeBitmap(res, R.drawable.b_humen_15));
		cityBuildList.put("humen_b16", decodeBitmap(res, R.drawable.b_humen_16));
		cityBuildList.put("humen_b17", decodeBitmap(res, R.drawable.b_humen_17));
		cityBuildList.put("humen_b18", decodeBitmap(res, R.drawable.b_humen_18));
		cityBuildList.put("humen_b19", decodeBitmap(res, R.drawable.b_humen_19));
		cityBuildList.put("humen_b23", decodeBitmap(res, R.drawable.b_humen_23));
		cityBuildList.put("humen_b24", decodeBitmap(res, R.drawable.b_humen_24));
		cityBuildList.put("humen_b25", decodeBitmap(res, R.drawable.b_humen_25));
		cityBuildList.put("humen_b26", decodeBitmap(res, R.drawable.b_humen_26));
		cityBuildList.put("humen_b27", decodeBitmap(res, R.drawable.b_humen_27));
		cityBuildList.put("humen_b29", decodeBitmap(res, R.drawable.b_humen_29));
		cityBuildList.put("humen_b30", decodeBitmap(res, R.drawable.b_humen_30));
		cityBuildList.put("humen_b33", decodeBitmap(res, R.drawable.b_humen_33));
		cityBuildList.put("humen_b34", decodeBitmap(res, R.drawable.b_humen_34));
		cityBuildList.put("humen_b38", decodeBitmap(res, R.drawable.b_humen_38));
		// The wall images are reloaded into cityTileList, overwriting the entries that
		// loadAllMapTileImages stored under the same keys.
		loadCityImage("city_wall_right", R.drawable.city_wall_right);
		loadCityImage("city_wall_1", R.drawable.city_wall_1);
		loadCityImage("city_wall_2", R.drawable.city_wall_2);
		loadCityImage("city_wall_left", R.drawable.city_wall_left);
		loadCityImage("city_wall_4", R.drawable.city_wall_4);
		loadCityImage("cit_wall_right", R.drawable.cit_wall_right);
		loadCityImage("city_wall_3", R.drawable.city_wall_3);
		loadCityImage("city_wall_door", R.drawable.city_wall_door);
		loadCityImage("city_wall_bottom", R.drawable.city_wall_bottom);
		// loadAllMapTileImages stores the same drawable under "build_upgrade" in cityTileList;
		// getBuildUpgradeBitmap reads this cityBuildList copy.
		cityBuildList.put("build_upgrade", decodeBitmap(res, R.drawable.b_upgrade));
		
	}

	/**
	 * With onlySource true the decoded bitmap is cached as it is. Otherwise it is scaled by
	 * mapTileScale through centerToFit first. Both settings therefore have to be set before
	 * loadAllResource runs to take effect, since the constructor has already loaded once.
	 */
	private void loadMapTileImage(String name, Resources res, int id) {
		if (!mapTileNames.contains(name))
			mapTileNames.add(name);
		if (onlySource) {
			bitmapList.put(name, decodeBitmap(res, id));
		} else {
			Bitmap b = decodeBitmap(res, id);
			Bitmap newMap = centerToFit(b);
			bitmapList.put(name, newMap);
		}
	}
	
	/**
	 * RGB_565 uses two bytes per pixel and has no alpha channel, so transparent parts of the
	 * source art are not kept. inPurgeable and inInputShareable let older Android versions drop
	 * and re-decode the pixel data; newer versions ignore them.
	 */
	public static Bitmap decodeBitmap(Resources res, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// 总是从应用自身的资源读取，参数res未使用
		InputStream ins = MGameApplication.Instance().getResources().openRawResource(resId);

		// decodeStream returns null when the stream cannot be decoded as an image.
		return BitmapFactory.decodeStream(ins, null, opt);
	}

	/**
	 * Scales uniformly by mapTileScale from the origin: at 0.5 a 200x100 tile becomes 100x50. At
	 * the default 1.0 the matrix is the identity, and createBitmap may then return the source
	 * bitmap itself.
	 */
	public Bitmap centerToFit(Bitmap bitmap) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();

		// CREATE A MATRIX FOR THE MANIPULATION
		matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(mapTileScale, mapTileScale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
				oldHeight, matrix, true);
		return resizedBitmap;
	}
	
		/**
		 * 返回地图块的宽和高，取不到图片时默认为200x100
		 */
		public int[] getTileSize(){
			// Index 0 is the width and index 1 the height. They come from the image that
			// WorldMapTileType.getTileImage(1) names, so they reflect any mapTileScale scaling
			// applied at load time.
			int[] tileSize=new int[]{200,100};
			Bitmap bmp=getTileImageResource(1);
			if(bmp!=null){
				tileSize[0]=bmp.getWidth();
				tileSize[1]=bmp.getHeight();
			}
			return tileSize;
		}

	/**
	 * Scales each axis on its own to reach dstWidth x dstHeight, so the aspect ratio is not kept:
	 * 200x100 to 100x100 uses factors 0.5 and 1.0.
	 */
	public Bitmap centerToFit(Bitmap bitmap, int dstWidth, int dstHeight) {
		int oldWidth = bitmap.getWidth();
		int oldHeight = bitmap.getHeight();

		// 计算缩放比例
		float scaleWidth = ((float) dstWidth) / oldWidth;
		float scaleHeight = ((float) dstHeight) / oldHeight;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth,
				oldHeight, matrix, true);

		return resizedBitmap;
	}

   	/**
   	 * Tribe 1 selects humen, tribe 2 cyborg and any other value machine. A level above 750 gives
   	 * variant 3, 301 to 750 gives variant 2, and 300 or less gives variant 1. For example, tribe 2
   	 * at level 500 yields mapcity_cyborg2.
   	 */
   	public Bitmap GetTribeCityResource(int tribe,int level){
		Bitmap b=null;
		if(tribe==1){
			if(level>750)
				b=bitmapList.get("mapcity_humen3");
			else if(level>300)
				b=bitmapList.get("mapcity_humen2");
			else
				b=bitmapList.get("mapcity_humen1");
		}else if(tribe==2){
			if(level>750)
				b=bitmapList.get("mapcity_cyborg3");
			else if(level>300)
				b=bitmapList.get("mapcity_cyborg2");
			else
				b=bitmapList.get("mapcity_cyborg1");
		}else{
			if(level>750)
				b=bitmapList.get("mapcity_machine3");
			else if(level>300)
				b=bitmapList.get("mapcity_machine2");
			else
				b=bitmapList.get("mapcity_machine1");
		}
		return b;
	}
   	
	/**
	 * Tribes 1 and 3 have their own strings; every other id, including 2 and unknown values, gets
	 * register_rbCountry2.
	 */
	public String getTribeName(int tribeID){
		Resources r = MGameApplication.Instance().getResources();
		return  (tribeID==1)?r.getString(R.string.register_rbCountry1):
			(tribeID==3)?r.getString(R.string.register_rbCountry3):r.getString(R.string.register_rbCountry2);
	}
	
	/**
	 * Same three-way choice as getTribeName: 1 gives xuri, 3 gives yingzu and anything else
	 * renzhu.
	 */
	public Drawable getTribeDrawable(int tribeID){
		Resources res = MGameApplication.Instance().getResources();
		return  (tribeID==1)?res.getDrawable(R.drawable.xuri):
			(tribeID==3)?res.getDrawable(R.drawable.yingzu):
			res.getDrawable(R.drawable.renzhu);
	}
	
	/**
	 * Same three-way choice, with ic4_2 for 1, ic4_1 for 3 and ic4_3 for the rest.
	 */
	public Drawable getTribeDrawableIc4(int tribeID){
		Resources res = MGameApplication.Instance().getResources();
		return  (tribeID==1)?res.getDrawable(R.drawable.ic4_2):
			(tribeID==3)?res.getDrawable(R.drawable.ic4_1):
			res.getDrawable(R.drawable.ic4_3);
	}
   	
	/**
	 * 地图中的美术资源
	 */
	public Bitmap getBitmap(String key) {
		return bitmapList.get(key);
	}
	/**
	 * Returns null until loadBuilds has filled cityBuildList.
	 */
	public Bitmap getCityBitmap(String key) {
		return cityBuildList.get(key);
	}

	/**
	 * The key depends only on id. An id with no entry falls back to humen_b10, so id 9 returns the
	 * humen_b10 bitmap. The result is still null if loadBuilds has not run.
	 */
	public Bitmap getBuildDrawable(int tribe, int id) {
		Bitmap d = cityBuildList.get("humen_b" + id);
		if (d == null) {
			d = cityBuildList.get("humen_b10");
		}
		return d;
	}

	public Bitmap getBuildUpgradeBitmap() {
		return cityBuildList.get("build_upgrade");
	}

	// 建筑图片以humen_b$id$命名，id大于4时找不到则使用humen_b10
	public Bitmap getBuildBitmap(int tribe, int id) {
		Bitmap bitmap = null;
		// For ids up to 4, tribes 1, 2 and 3 all build the same humen_b key and there is no
		// fallback. Any other tribe returns null, and so do id 0 and negative ids.
		if (id <= 4) {
			String idKey = null;
			switch (tribe) {
			case 1:// 人族美术资源
				idKey = "humen_b" + id;
				bitmap = cityBuildList.get(idKey);
				break;
			case 2:
				idKey = "humen_b" + id;
				bitmap = cityBuildList.get(idKey);
				break;
			case 3:
				idKey = "humen_b" + id;
				bitmap = cityBuildList.get(idKey);
				break;
			}
		} else {
			// Above 4 the tribe is not consulted, which matches getBuildDrawable.
			Bitmap d = cityBuildList.get("humen_b" + id);
			if (d == null) {
				d = cityBuildList.get("humen_b" + 10);
			}
			bitmap = d;
		}
		return bitmap;
	}
	
	public Bitmap GetTestBitmap() {
		return cityBuildList.get("b_x");
	}

	public Bitmap GetTileObjectResource(int id) {
		return bitmapList.get("object_" + id);
	}

	/**
	 * Turns a tile id into a bitmapList key through WorldMapTileType.getTileImage; the result is
	 * null if loadAllMapTileImages did not load that name.
	 */
	public Bitmap getTileImageResource(int srcID) {
		String src = WorldMapTileType.getTileImage(srcID);
		return getNamedResource(src);
	}

	public Bitmap getNamedResource(String src) {

		Bitmap b = bitmapList.get(src);

		return b;
	}

	/**
	 * Affects only later calls of loadMapTileImage; bitmaps already cached keep their form.
	 */
	public void setOnlySource(Boolean onlySource) {
		this.onlySource = onlySource;
	}

	public Boolean getOnlySource() {
		return onlySource;
	}

	/**
	 * Takes effect only on later loads, and only while onlySource is false.
	 */
	public void setMapTileScale(float mapTileScale) {
		this.mapTileScale = mapTileScale;
	}

	public float getMapTileScale() {
		return mapTileScale;
	}
	
	/**
	 * Covers avatar ids 1 to 30 plus 1000 and 1001; any other id returns null. avatarID is an
	 * Integer, so a null argument throws NullPointerException when the switch unboxes it.
	 */
	public Drawable getHeroAvatar(Integer avatarID){
		Drawable d=null;
		Resources res =MGameApplication.Instance().getApplicationContext().getResources();
			switch (avatarID) {
			case 1: 
				d=res.getDrawable(R.drawable.hero_avatar_1);
				break;
		    case 2:
			   d=res.getDrawable(R.drawable.hero_avatar_2);
			   break;
		    case 3:
		       d=res.getDrawable(R.drawable.hero_avatar_3);
		       break;
		    case 4:
			   d=res.getDrawable(R.drawable.hero_avatar_4);
			   break;
		    case 5:
			   d=res.getDrawable(R.drawable.hero_avatar_5);
			   break;
		    case 6:
			   d=res.getDrawable(R.drawable.hero_avatar_6);
			   break;
		    case 7:
			  d=res.getDrawable(R.drawable.hero_avatar_7);
			  break;
		    case 8:
			  d=res.getDrawable(R.drawable.hero_avatar_8);
			  break;
		    case 9:
			  d=res.getDrawable(R.drawable.hero_avatar_9);
			  break;
		    case 10:
			  d=res.getDrawable(R.drawable.hero_avatar_10);
			  break;
		    case 11:
			  d=res.getDrawable(R.drawable.hero_avatar_11);
			  break;
		    case 12:
			  d=res.getDrawable(R.drawable.hero_avatar_12);
			  break;
		    case 13:
			  d=res.getDrawable(R.drawable.hero_avatar_13);
			  break;
		    case 14:
			  d=res.getDrawable(R.drawable.hero_avatar_14);
			  break;
		    case 15:
			  d=res.getDrawable(R.drawable.hero_avatar_15);
			  break;
		    case 16:
			  d=res.getDrawable(R.drawable.hero_avatar_16);
			  break;
		    case 17:
			   d=res.getDrawable(R.drawable.hero_avatar_17);
			   break;
			case 18:
			   d=res.getDrawable(R.drawable.hero_avatar_18);
			   break;
			case 19:
			   d=res.getDrawable(R.drawable.hero_avatar_19);
			   break;
			case 20:
			   d=res.getDrawable(R.drawable.hero_avatar_20);
			   break;
			case 21:
			   d=res.getDrawable(R.drawable.hero_avatar_21);
			   break;
			case 22:
			   d=res.getDrawable(R.drawable.hero_avatar_22);
			   break;
			case 23:
			   d=res.getDrawable(R.drawable.hero_avatar_23);
			   break;
			case 24:
			   d=res.getDrawable(R.drawable.hero_avatar_24);
			   break;
			case 25:
			   d=res.getDrawable(R.drawable.hero_avatar_25);
			   break;
			case 26:
			   d=res.getDrawable(R.drawable.hero_avatar_26);
			   break;
			case 27:
			   d=res.getDrawable(R.drawable.hero_avatar_27);
			   break;
			case 28:
			   d=res.getDrawable(R.drawable.hero_avatar_28);
			   break;
			case 29:
			   d=res.getDrawable(R.drawable.hero_avatar_29);
			   break;
			case 30:
			   d=res.getDrawable(R.drawable.hero_avatar_30);
			   break;
			case 1000:
			   d=res.getDrawable(R.drawable.hero_avatar_1000);
			   break;
			case 1001:
			   d=res.getDrawable(R.drawable.hero_avatar_1001);
			   break;
			}
		
		return d;
	}
	/**
	 * Ranks 1 to 10 map to military_rank_1 to military_rank_10. Anything outside that range
	 * returns the empty string without reading resources.
	 */
	public String getMilitaryRankName(int rank){
		String str="";
		int id=0;
		if(rank>=1&&rank<=10){
			switch (rank) {
			case 1:
				id=R.string.military_rank_1;
				break;
			case 2:
				id=R.string.military_rank_2;
				break;
			case 3:
				id=R.string.military_rank_3;
				break;
			case 4:
				id=R.string.military_rank_4;
				break;
			case 5:
				id=R.string.military_rank_5;
				break;
			case 6:
				id=R.string.military_rank_6;
				break;
			case 7:
				id=R.string.military_rank_7;
				break;
			case 8:
				id=R.string.military_rank_8;
				break;
			case 9:
				id=R.string.military_rank_9;
				break;
			case 10:
				id=R.string.military_rank_10;
				break;
			}
			
			Resources res =MGameApplication.Instance().getApplicationContext().getResources();
			str=res.getString(id);
		}
		
		
		return str;
	}
	/**
	 * Goods 9 to 17 and 19 to 70 are found by offsetting from flop9 and flop20, which relies on
	 * the generated ids of those drawables being consecutive: goods 12 uses flop9+3 and goods 25
	 * uses flop20+6. Goods 18 is inside the range but matches neither branch, so it returns null.
	 * Other ids go through the switch, where 1, 2 and any unlisted id get flop_what.
	 */
	public Drawable getGoodsDrawable(int goodsID){
		Drawable d=null;
		Resources res =MGameApplication.Instance().getApplicationContext().getResources();
		if(goodsID>=9&&goodsID<=70){
			if(goodsID>=9&&goodsID<=17)
				d=res.getDrawable(R.drawable.flop9+goodsID-9);
			else if(goodsID>=19)
				d=res.getDrawable(R.drawable.flop20+goodsID-19);
		}else{
			switch (goodsID) {
				case 1:
				       d=res.getDrawable(R.drawable.flop_what);
					   break;
				case 2:
					   d=res.getDrawable(R.drawable.flop_what);
					   break;
				case 3:
					d=res.getDrawable(R.drawable.flop_immediately);
					break;
				case 4:
					d=res.getDrawable(R.drawable.flop_vip);
					break;
				case 5:
					d=res.getDrawable(R.drawable.flop_attackplus);
					break;
			    case 6:
				  	d=res.getDrawable(R.drawable.flop_defendplus);
				   	break;
			    case 77:
					d=res.getDrawable(R.drawable.goods_77);
				   	break;    
			    case 80:
					d=res.getDrawable(R.drawable.plus_nowar);
					break;
				case 81:
					d=res.getDrawable(R.drawable.plus_balance);
					break;
				case 82:
					d=res.getDrawable(R.drawable.puls_unobtanium);
					break;
				case 83:
					d=res.getDrawable(R.drawable.flop_water);
					break;
				case 84:
					d=res.getDrawable(R.drawable.flop_oil);
					break;
				case 85:
					d=res.getDrawable(R.drawable.plus_mine);
					break;
				default:
					d=res.getDrawable(R.drawable.flop_what);
					break;
					
			}
		}
		
		
		return d;
	}
	
	/**
	 * 英雄背景
	 */
	public Drawable getHeroBgDrawable(int trible){
		// Tribe 2 gets hero_bg_3 and tribe 3 gets hero_bg_2, so the file numbers do not follow the
		// tribe ids. Unknown tribes share hero_bg_2 with tribe 3.
		Drawable d=null;
		Resources res =MGameApplication.Instance().getApplicationContext().getResources();
		switch (trible) {
		case 1:
			d=res.getDrawable(R.drawable.hero_bg_1);
			break;
		case 2:
			   d=res.getDrawable(R.drawable.hero_bg_3);
			break;
		case 3:
			d=res.getDrawable(R.drawable.hero_bg_2);
			break;
		default:
			 d=res.getDrawable(R.drawable.hero_bg_2);
			break;
		}
		
		
		return d;
	}

	/**
	 * Uses the same tribe-to-background mapping as getHeroBgDrawable, including hero_bg_2 for
	 * unknown tribes.
	 */
	public Drawable getStarBgDrawable(int trible){
		Drawable d=null;
		Resources res =MGameApplication.Instance().getApplicationContext().getResources();
		switch (trible) {
		case 1:
			d=res.getDrawable(R.drawable.hero_bg_1);
			break;
		case 2:
			   d=res.getDrawable(R.drawable.hero_bg_3);
			break;
		case 3:
			d=res.getDrawable(R.drawable.hero_bg_2);
			break;
		default:
			   d=res.getDrawable(R.drawable.hero_bg_2);
			break;
		}
		
		return d;
	}
	/**
	 * 获取VIP等级图标，未知等级时使用vip1
	 */
	public Drawable getVipDrawable(int iLevel){
		// Levels 1 to 10 pick the matching image; 0, negative levels and levels above 10 all show
		// the level-one image.
		Drawable d=null;
		Resources res =MGameApplication.Instance().getApplicationContext().getResources();
		switch (iLevel) {
		case 1:
			d=res.getDrawable(R.drawable.vip1);
			break;
		case 2:
			d=res.getDrawable(R.drawable.vip2);
			break;
		case 3:
			d=res.getDrawable(R.drawable.vip3);
			break;
		case 4:
			d=res.getDrawable(R.drawable.vip4);
			break;
		case 5:
			d=res.getDrawable(R.drawable.vip5);
			break;
		case 6:
			d=res.getDrawable(R.drawable.vip6);
			break;
		case 7:
			d=res.getDrawable(R.drawable.vip7);
			break;
		case 8:
			d=res.getDrawable(R.drawable.vip8);
			break;
		case 9:
			d=res.getDrawable(R.drawable.vip9);
			break;
		case 10:
			d=res.getDrawable(R.drawable.vip10);
			break;
		default:
			d=res.getDrawable(R.drawable.vip1);
			break;
		}
		
		return d;
	}
	
}
