/*
 * Defines a home-page tile row in home_page_table4, with typed accessors over its fifteen columns,
 * default tiles, position counters and a display order. seedIfEmpty runs once per process: if the
 * table has no rows it saves the tiles from getDefaultPages, then calls
 * HomePageModelUtils.loadHomePageModels. nextPosition and nextSortOrder hand out positions for
 * further tiles, and getOrderComparator orders tiles by handle order, then server status, server
 * order and sort order.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.brimevo.browser.utils.HomePageModelUtils;
import com.calvotor.common_lib.database.Column;
import com.calvotor.common_lib.database.ColumnType;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.chromium.chrome.R;

public class HomePageModel extends Model {
	
	/**
	 * Array order fixes each accessor's index: is_server is 8, the rotator columns 9 to 12, type
	 * 13 and handle_order 14, so a column added anywhere but the end shifts every later accessor.
	 */
	private static Column[] columns = new Column[]{
		new Column("_id", ColumnType.INT),
		new Column("title", ColumnType.STRING),
             	
		new Column("url", ColumnType.STRING),         // 2
		new Column("sort_order", ColumnType.INT),     // 3
		new Column("favorite", ColumnType.BLOB),      // 4
		
		new Column("is_extra", ColumnType.BOOLEAN),   // 5
		new Column("is_deleted", ColumnType.BOOLEAN), // 6
		new Column("server_order", ColumnType.INT),   // 7
		
		new Column("is_server", ColumnType.BOOLEAN),

        // rotator stuff
		new Column("rotator_id", ColumnType.STRING),
		new Column("rotator_freq", ColumnType.INT),
		new Column("rotator_ts", ColumnType.DATE),
		new Column("rotator_last_frame", ColumnType.INT),
		new Column("type", ColumnType.STRING),
		new Column("handle_order", ColumnType.INT)
	};
	
	public HomePageModel() {

	}
	/**
	 * Rebuilds a tile from a Parcel; CREATOR calls this.
	 */
	public HomePageModel(Parcel parcel) {
		super(parcel);
	}

	@Override
	public final String getTableName() {
		return "home_page_table4";
	}

	@Override
	public final Column[] getFields() {
		return columns;
	}
	
	public final String getTitle() {
		return (String) values[1];
	}
	
	public final void setTitle(String str) {
		values[1] = str;
	}
	
	public final String getUrl() {
		return (String) values[2];
	}
	
	public final void setUrl(String str) {
		values[2] = str;
	}
	
	public final int getSortOrder() {
		return getInt(3);
	}
	
	public final void setSortOrder(int order) {
		values[3] = order;
	}
	
	/**
	 * Holds the bitmap last read from column 4 so repeated getIcon calls skip getBitmap; setIcon
	 * clears it so the new blob is read next time.
	 */
	private Bitmap cachedIcon = null;
	
	public final Bitmap getIcon() {
		// A null from getBitmap is not cached, so a tile with no icon retries on every call.
		if(cachedIcon == null) {
			cachedIcon = getBitmap(4);
		}
		return cachedIcon;
	}
	
	public final void setIcon(Bitmap icon) {
		cachedIcon = null;
		setBitmap(4, icon);
	}
	
	public final boolean isExtra() {
		return getBoolean(5);
	}
	
	public final void setExtra(boolean extra) {
		values[5] = extra;
	}

	public final boolean isDeleted() {
		return getBoolean(6);
	}

	public final void setDeleted(boolean deleted) {
		values[6] = deleted;
	}
	
	public final int getServerOrder() {
		return getInt(7);
	}

	public final void setServerOrder(int serverOrder) {
		values[7] = serverOrder;
	}

    public final boolean isServer() {
		return getBoolean(8);
	}
	
	public final void setServer(boolean isServer) {
		values[8] = isServer;
	}

    public final String getRotatorId() {
        return (String) values[9];
    }

    public final void setRotatorId(String value) {
        values[9] = value;
    }

    public final int getRotatorFreq() {
        return getInt(10);
    }

    public final void setRotatorFreq(int value) {
        values[10] = value;
    }

    public final Date getRotatorTs() {
        return (Date) values[11];
    }

    public final void setRotatorTs(Date value) {
        values[11] = value;
    }

    public final int getRotatorLastFrame() {
        return getInt(12);
    }

    public final void setRotatorLastFrame(int value) {
        values[12] = value;
    }

    public final String getType() {
        return (String) values[13];
    }

    public final void setType(String value) {
        values[13] = value;
    }

    public final int getHandleOrder() {
        return getInt(14);
    }

    public final void setHandleOrder(int value) {
        values[14] = value;
    }
	
	/**
	 * Builds twelve server tiles in a fixed order; the four ads.example links are marked extra.
	 */
	public static ArrayList getDefaultPages(Context context) {
		// Resetting the counter makes createPage give sort orders 0, -1, ..., -11 in list order on
		// every call.
		sortCounter = 0;
		
		ArrayList result = new ArrayList(11);
		result.add(createPage(context, "Google", "https://www.google.com", R.drawable.home_page00, false));
		result.add(createPage(context, "Angry Birds", "http://ads.example/sb/clk/s/PARTNER_ID/h/PARTNER_HASH/o/528/sub/birds?a=1", R.drawable.home_page_angrybirds, true));
		result.add(createPage(context, "Youtube", "https://www.youtube.com", R.drawable.home_page01, false));
		result.add(createPage(context, "Twitter", "https://twitter.com", R.drawable.home_page02, false));
		result.add(createPage(context, "\u0412\u043a\u043eнтакте", "http://vk.com", R.drawable.home_page03, false));
		result.add(createPage(context, "Evolution", "http://ads.example/sb/clk/s/PARTNER_ID/h/PARTNER_HASH/o/534/sub/evolut?a=1", R.drawable.home_page_evolution, true));
		result.add(createPage(context, "\u042fндекс", "http://www.yandex.ru/?clid=YANDEX_CLID", R.drawable.home_page04, false));
		result.add(createPage(context, "Facebook", "http://facebook.com", R.drawable.home_page05, false));
		result.add(createPage(context, "Bejeweled Blitz", "http://ads.example/sb/clk/s/PARTNER_ID/h/PARTNER_HASH/o/530/sub/jewel?a=1", R.drawable.home_page_bejeweled, true));
		result.add(createPage(context, "last.fm", "http://www.last.fm", R.drawable.home_page06, false));
		result.add(createPage(context, "Clash Kings", "http://ads.example/sb/clk/s/PARTNER_ID/h/PARTNER_HASH/o/545/sub/clashkin?a=1", R.drawable.home_page_clashofkings, true));
		result.add(createPage(context, "ask.fm", "http://www.ask.fm", R.drawable.home_page07, false));
		
		return result;
	}
	
	/**
	 * Title and URL are written straight into columns 1 and 2, as setTitle and setUrl would. If
	 * the drawable cannot be decoded, including on OutOfMemoryError, Utils.onError is called and
	 * the tile is still returned without an icon.
	 */
	private static HomePageModel createPage(Context context, String title, String url, int iconRes, boolean extra) {
		final HomePageModel pageModel = new HomePageModel();
		pageModel.values[1] = title;
		pageModel.values[2] = url;
		pageModel.setExtra(extra);
		// Post-decrement: this tile gets the current value and the next tile one less.
		pageModel.setSortOrder(sortCounter--);
		try {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconRes);
			pageModel.setIcon(bmp);
		}
		catch (Exception e) { Utils.onError(); }
		catch (OutOfMemoryError e) { Utils.onError(); }
		pageModel.setServer(true);
		return pageModel;
	}
	/**
	 * Set before the query, so the check and load happen at most once per process, whatever the
	 * outcome.
	 */
	private static boolean seeded = false;
	public static void seedIfEmpty(Context context) {
		if(!seeded) {
			seeded = true;
			
			ArrayList models = Model.queryAllSorted(context, HomePageModel.class, null);
			// Defaults are saved only when the query gives null or no rows; existing tiles are
			// left as they are.
			if (models == null || models.size() == 0) {
				//no home pages
				models = getDefaultPages(context);
				for (Object modelObj : models) {
					HomePageModel model = (HomePageModel)modelObj;
					Model.save(model, context);
				}
			}
			// Runs whether or not defaults were just saved.
			HomePageModelUtils.loadHomePageModels(context);
		}
	}
	/**
	 * Next sort order for createPage; getDefaultPages resets it to 0.
	 */
	private static int sortCounter = 0;
	
	/**
	 * The handle order after every stored tile's, so a new tile goes last, also after a reorder.
	 */
	public static int nextPosition(Context context) {
		// An empty table gives 0; stored handle orders 0, 3 and 1 give 4.
		int position = 0;
		for (Object model : Model.queryAllSorted(context, HomePageModel.class, null)) {
			position = Math.max(position, ((HomePageModel) model).getHandleOrder() + 1);
		}
		return position;
	}

	/**
	 * Keeps a counter in its own preferences file, apart from the table: the first call returns 1
	 * and stores 2, the next returns 2. apply updates the in-memory value at once, so back-to-back
	 * calls still get different numbers while the disk write happens later.
	 */
	public static int nextSortOrder(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("HomePageModel", Context.MODE_PRIVATE);
		int result = settings.getInt("currentSortOrder", 1);
		settings.edit()
			.putInt("currentSortOrder", (result + 1))
			.apply();
		return result;
	}
    /**
     * Parcelable needs this static CREATOR field; it rebuilds tiles through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public final Object createFromParcel(Parcel parcel) {
			return new HomePageModel(parcel);
		}

		@Override
		public final Object[] newArray(int length) {
			return new HomePageModel[length];
		}
	};

    /**
     * Handle order decides first. On a tie, a non-server tile always comes before a server tile:
     * comparing a non-server tile with a server tile returns -1, and the reverse returns 1. Two
     * server tiles with different server orders are decided by server order.
     */
    public static Comparator getOrderComparator() {
        return new Comparator() {
            @Override
            public final int compare(Object model1, Object model2) {
                final HomePageModel m1 = (HomePageModel) model1;
                final HomePageModel m2 = (HomePageModel) model2;

                int result = Utils.compareInts(m1.getHandleOrder(), m2.getHandleOrder());
                if (result == 0) {
                    if(m1.isServer() && m2.isServer()) {
                        result = Utils.compareInts(m1.getServerOrder(), m2.getServerOrder());
                        if(result != 0) {
                            return result;
                        }
                    }
                    else if (m1.isServer() && !m2.isServer()) {
                        return 1;
                    }
                    else if (!m1.isServer() && m2.isServer()) {
                        return -1;
                    }
                    // Reached for two non-server tiles or two server tiles with equal server
                    // order; the swapped arguments reverse the direction used for handle and
                    // server order.
                    result = Utils.compareInts(m2.getSortOrder(), m1.getSortOrder());
                }
                return result;
            }
        };
    }
}
