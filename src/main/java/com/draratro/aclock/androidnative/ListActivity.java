/*
 * Shows the heritage wallpapers as a scrollable list that can be filtered by category, and turns
 * taps on its rows into downloads, WebP conversions, deletions or a switch of the shown heritage.
 * onCreate builds the views, copies and sorts the heritages from AppResources, and registers a
 * broadcast receiver. Download results arrive as broadcasts, pass through onWallpaperDownloaded
 * and end in refreshList. Row taps come in through onHeritageTapped and onHeritageSwitched. These
 * store selectedIndex and tappedView, then wrap the work in an Action handed to
 * Downloader.confirmAndRun; the dialog button handlers read that stored state back. The exit paths
 * clear the list-showing flag in AppResources before the activity finishes.
 */
package com.draratro.aclock.androidnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.aclock.R;
import com.draratro.aclock.SoTTSService;

import f7.Action;
import f7.StringUtils;

import i1.Logger;

import j7.Easing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.AppResources;
import core.Downloader;
import core.Sound;
import core.TtsSettings;

import t6.DeleteRequest;
import t6.Heritage;
import t6.JpegImage;
import t6.WebpImage;

import u6.HeritageRepository;

import y6.Camera;
import y6.Layer;
import y6.Scene;

import z6.Utils;

/**
 * Acts as its own click listener for the category rows and the switch buttons. It is also the
 * HeritageListener that the adapter receives in onCreate for row taps.
 */
public class ListActivity extends Activity implements HeritageListener, View.OnClickListener {

    // Static resource holder
    private static final String logTag = ListActivity.class.getSimpleName();
    /**
     * Each size below is a layout value multiplied by the screen density once, when the class
     * loads. With a density of 2.0, titleTextSize becomes 85 px and categoryIconWidth 200 px. They
     * are applied as pixel sizes, so changing a base number changes the result in proportion to
     * density.
     */
    private static final float scale = Utils.density();
    private static final float titleTextSize = 42.5f * scale;
    private static final float buttonTextSize = 56.5f * scale;
    private static final float switchButtonWidth = 180 * scale;
    private static final float switchButtonHeight = 100 * scale;
    private static final float categoryLayoutHeight = 210 * scale;
    private static final float listTopMargin = 20 * scale;
    private static final float wallpaperPanelLongHeight = 400 * scale;
    private static final float wallpaperPanelShortHeight = 180 * scale;
    private static final float categoryIconHeight = 90 * scale;
    private static final float categoryIconWidth = 100 * scale;

    /**
     * Set true in onCreate and onResume and false in onPause and onStop. Being static, it is
     * shared by every instance of this activity.
     */
    public static boolean isVisible = false;
    /**
     * Static, so a toast from any instance of this activity cancels the one that is still showing.
     */
    private static Toast toast = null;  // Single toast instance for cancellation

    // Layout and UI components
    private LinearLayoutManager layoutManager;
    private HeritageAdapter adapter;
    /**
     * The tap handlers index into this list with positions from the adapter. refreshList replaces
     * it and the adapter's items together, so the two stay in step.
     */
    private List<Heritage> heritages = new ArrayList<>();
    private CheckBox skipCheckBox;
    private LinearLayout wallpaperChangeLayout;
    private LinearLayout switchLayout;
    private TextView buttonOnText;
    private TextView buttonOffText;
    private ImageView gridOffButton;

    // Wallpaper change and category filter state
    private boolean wallpaperChangeRequested;
    /**
     * Holds "All", "architecture", "mountain", "snow", "cityscape" or "water", as set by onClick.
     * "All" also shifts adapter positions by one, which both tap handlers account for.
     */
    private String category;

    // Dialog confirmation state
    private int selectedIndex;
    /**
     * selectedIndex and tappedView are written by the tap handlers before a dialog can open. The
     * dialog buttons read them back, so a dialog acts on the row tapped last.
     */
    private View tappedView;
    /**
     * The tapped row's second view; refreshAdapter passes it with tappedView to
     * adapter.updateTappedViews.
     */
    private View tappedSiblingView;

    // Category selection icons
    private ImageView allIcon;
    private ImageView architectIcon;
    private ImageView mountainIcon;
    private ImageView snowIcon;
    private ImageView cityscapeIcon;
    private ImageView waterIcon;

    // Runtime state flags
    private boolean receiverRegistered = false;
    /**
     * The largest value of layoutManager.I() that the scroll listener has seen. It only grows from
     * 0, and the listener compares it with layoutManager.X().
     */
    private int maxVisiblePosition = 0;

    // Singleton references
    private final Downloader downloader = Downloader.getInstance();
    /**
     * Used for category queries; loadAllHeritages fetches the same singleton again through
     * getInstance.
     */
    private final HeritageRepository repository = HeritageRepository.getInstance();


    // BroadcastReceiver for download completion events
    private final BroadcastReceiver wallpaperDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the download-finished action; any other action returns at once.
            // Missing boolean extras read as false, so a broadcast without "result" counts as a
            // failed download. One without a heritage name is ignored.
            try {

                String action = intent.getAction();
                boolean completeCallback = false;
                if (action != null && action.equals("alpha_wallpaper_wallpaper_downloaded")) {
                    completeCallback = true;
                }
                if (!completeCallback) {
                    return;
                }
                String heritageName = intent.getStringExtra("heritage");
                boolean result = intent.getBooleanExtra("result", false);
                boolean isWebp = intent.getBooleanExtra("isWebp", false);
                boolean isWebpConverted = intent.getBooleanExtra("isWebpConverted", false);

                // A receiver registered without a handler gets onReceive on the main thread, so
                // the toast and list refresh done inside run on the UI thread.
                if (heritageName != null) {
                    ListActivity.this.onWallpaperDownloaded(heritageName, result, isWebp, isWebpConverted);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Comparators for sorting heritage items in the list (alphabetically and by sort key)
    private final Comparator<Heritage> nameComparator = new Comparator<Heritage>() {
        @Override
        public int compare(Heritage leftSide, Heritage rightSide) {
            // Compares upper-cased, trimmed display names, but under a Japanese default locale it
            // compares trimmed readings instead. Both use String.compareTo, so the order follows
            // UTF-16 code units, not locale collation. An exception, such as a missing name, makes
            // the pair compare as equal.
            int result = 0;
            try {
                String lang = Locale.getDefault().getLanguage();
                String leftName = leftSide.getInfo().getName().toUpperCase().trim();
                String rightName = rightSide.getInfo().getName().toUpperCase().trim();
                if (lang.equals("ja")) {
                    leftName = leftSide.getReading().trim();
                    rightName = rightSide.getReading().trim();
                }
                result = leftName.compareTo(rightName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    };

    // Comparator for sort key (priority field), highest first
    private final Comparator<Heritage> sortKeyComparator = new Comparator<Heritage>() {
        @Override
        public int compare(Heritage leftSide, Heritage rightSide) {
            int result = 0;
            String leftKey = null;
            String rightKey = null;

            // Each priority flag becomes "1" or "0". Comparing right against left puts "1" first,
            // so priority heritages lead the list. A null key leaves the pair equal.
            try {
                leftKey = booleanToString(leftSide.isPriority());
                rightKey = booleanToString(rightSide.isPriority());

                if (leftKey != null && rightKey != null)
                    result = rightKey.compareTo(leftKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    };




    // Handles taps on the category tabs, the wallpaper switch buttons and the grid button
    public void onClick(View v) {
        try {
            View headerView = v;
            int id = headerView.getId();
            // Each category case selects only its own icon, stores the category key, reloads the
            // list and speaks the key. A new category needs its own case, plus a deselect line in
            // every other case.
            switch (id) {
                case R.id.alllayout:
                    try {
                        allIcon.setSelected(true);
                        architectIcon.setSelected(false);
                        mountainIcon.setSelected(false);
                        snowIcon.setSelected(false);
                        cityscapeIcon.setSelected(false);
                        waterIcon.setSelected(false);
                        category = "All";
                        refreshList();
                        SoTTSService.speak(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.architectlayout:
                    try {
                        allIcon.setSelected(false);
                        architectIcon.setSelected(true);
                        mountainIcon.setSelected(false);
                        snowIcon.setSelected(false);
                        cityscapeIcon.setSelected(false);
                        waterIcon.setSelected(false);
                        category = "architecture";
                        refreshList();
                        SoTTSService.speak(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.mountainlayout:
                    try {
                        allIcon.setSelected(false);
                        architectIcon.setSelected(false);
                        mountainIcon.setSelected(true);
                        snowIcon.setSelected(false);
                        cityscapeIcon.setSelected(false);
                        waterIcon.setSelected(false);
                        category = "mountain";
                        refreshList();
                        SoTTSService.speak(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.snowlayout:
                    try {
                        allIcon.setSelected(false);
                        architectIcon.setSelected(false);
                        mountainIcon.setSelected(false);
                        snowIcon.setSelected(true);
                        cityscapeIcon.setSelected(false);
                        waterIcon.setSelected(false);
                        category = "snow";
                        refreshList();
                        SoTTSService.speak(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.cityscapelayout:
                    try {
                        allIcon.setSelected(false);
                        architectIcon.setSelected(false);
                        mountainIcon.setSelected(false);
                        snowIcon.setSelected(false);
                        cityscapeIcon.setSelected(true);
                        waterIcon.setSelected(false);
                        category = "cityscape";
                        refreshList();
                        SoTTSService.speak(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.waterlayout:
                    try {
                        allIcon.setSelected(false);
                        architectIcon.setSelected(false);
                        mountainIcon.setSelected(false);
                        snowIcon.setSelected(false);
                        cityscapeIcon.setSelected(false);
                        waterIcon.setSelected(true);
                        category = "water";
                        refreshList();
                        SoTTSService.speak(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Returns to the 3D view. The list flag is cleared and the renderer and camera are
                // made visible before finish, so the scene is already shown when the entry/exit
                // animation plays.
                case R.id.switch_grid_off:
                    try {
                        AppResources.getInstance().setListShowing(false);
                        AppResources.getInstance().getRenderer().setVisible(true);
                        AppResources.getInstance().getWorld().getCamera().setVisible(true);
                        finish();
                        overrideTransition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The on/off labels only flip the downloader's wallpaper-change flag and recolour
                // themselves. The tapped label becomes cinnabar and the other white, and a
                // tracking event is sent first.
                case R.id.buttonOn:
                    try {
                        Utils.track("listview", "UX", "switch wallpaper ON", "");
                        downloader.setWallpaperChangeEnabled(true);
                        buttonOnText.setTextColor(getResources().getColor(R.color.cinnabar));
                        buttonOffText.setTextColor(getResources().getColor(R.color.white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.buttonOff:
                    try {
                        Utils.track("listview", "UX", "switch wallpaper OFF", "");
                        downloader.setWallpaperChangeEnabled(false);
                        buttonOffText.setTextColor(getResources().getColor(R.color.cinnabar));
                        buttonOnText.setTextColor(getResources().getColor(R.color.white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs outside the try, so the activity is created even if the view setup
        // below throws.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.list_activity);
            isVisible = true;

            // Register this activity with the app state and mark the list as shown
            AppResources.getInstance().setListActivity(this);
            // Registering this instance lets AppResources reach the activity. The list-showing
            // flag set here is cleared again by the exit paths.
            AppResources.getInstance().setListShowing(true);

            // Initialize main UI controls
            gridOffButton = (ImageView) findViewById(R.id.switch_grid_off);
            ImageView listOnButton = (ImageView) findViewById(R.id.switch_list_on);
            TextView changeWallpaperText = (TextView) findViewById(R.id.changewallpaper_text);
            // The description string marks line breaks with {r}. They are turned into <br /> tags
            // so that Html.fromHtml renders them as breaks.
            changeWallpaperText.setText(Html.fromHtml(convertLineBreaks(getString(R.string.change_wallpaper_description))));
            changeWallpaperText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ListActivity.titleTextSize);
            LinearLayout.LayoutParams wallpaperDescParams = (LinearLayout.LayoutParams) changeWallpaperText.getLayoutParams();
            // Like every size here, the margin is scaled by density: 37 * scale is 74 px at
            // density 2.0.
            wallpaperDescParams.setMargins(0, (int) (37 * scale), 0, 0);
            changeWallpaperText.setLayoutParams(wallpaperDescParams);

            View switchWallpaperBanner = (View) findViewById(R.id.customview);

            // Initialize switch text and buttons
            buttonOffText = (TextView) findViewById(R.id.buttonOff);
            buttonOnText = (TextView) findViewById(R.id.buttonOn);
            buttonOffText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ListActivity.buttonTextSize);
            buttonOnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ListActivity.buttonTextSize);
            wallpaperChangeLayout = (LinearLayout) findViewById(R.id.layout_wallpaperchange);
            switchLayout = (LinearLayout) findViewById(R.id.switchwallpaper_layout);

            // Set category layout height
            LinearLayout categoryGroup = (LinearLayout) findViewById(R.id.categoryLayout);
            // The category strip height and each icon's size are overwritten with the
            // density-scaled constants, whatever the layout file declares.
            categoryGroup.getLayoutParams().height = (int) ListActivity.categoryLayoutHeight;

            // Initialize category layout views
            RelativeLayout allCategoryLayout = (RelativeLayout) findViewById(R.id.alllayout);
            RelativeLayout architectLayout = (RelativeLayout) findViewById(R.id.architectlayout);
            RelativeLayout mountainLayout = (RelativeLayout) findViewById(R.id.mountainlayout);
            RelativeLayout snowLayout = (RelativeLayout) findViewById(R.id.snowlayout);
            RelativeLayout cityscapeLayout = (RelativeLayout) findViewById(R.id.cityscapelayout);
            RelativeLayout waterLayout = (RelativeLayout) findViewById(R.id.waterlayout);

            // Initialize category icons
            allIcon = (ImageView) findViewById(R.id.all);
            architectIcon = (ImageView) findViewById(R.id.architect);
            mountainIcon = (ImageView) findViewById(R.id.mountain);
            snowIcon = (ImageView) findViewById(R.id.snow);
            cityscapeIcon = (ImageView) findViewById(R.id.cityscape);
            waterIcon = (ImageView) findViewById(R.id.water);

            // Set icon sizes
            allIcon.getLayoutParams().height = (int) ListActivity.categoryIconHeight;
            architectIcon.getLayoutParams().height = (int) ListActivity.categoryIconHeight;
            mountainIcon.getLayoutParams().height = (int) ListActivity.categoryIconHeight;
            snowIcon.getLayoutParams().height = (int) ListActivity.categoryIconHeight;
            cityscapeIcon.getLayoutParams().height = (int) ListActivity.categoryIconHeight;
            waterIcon.getLayoutParams().height = (int) ListActivity.categoryIconHeight;

            allIcon.getLayoutParams().width = (int) ListActivity.categoryIconWidth;
            architectIcon.getLayoutParams().width = (int) ListActivity.categoryIconWidth;
            mountainIcon.getLayoutParams().width = (int) ListActivity.categoryIconWidth;
            snowIcon.getLayoutParams().width = (int) ListActivity.categoryIconWidth;
            cityscapeIcon.getLayoutParams().width = (int) ListActivity.categoryIconWidth;
            waterIcon.getLayoutParams().width = (int) ListActivity.categoryIconWidth;

            // Hide wallpaper change layout initially
            wallpaperChangeLayout.setVisibility(View.GONE);

            // A new activity starts with a null category, so the list opens on "All" with its icon
            // selected.
            if (category == null || category.isEmpty()) {
                category = "All";
                allIcon.setSelected(true);
            }

            // Initialize RecyclerView and adapter
            RecyclerView mainListView = (RecyclerView) findViewById(R.id.heritageList);

            layoutManager = new LinearLayoutManager(getApplicationContext());
            mainListView.setLayoutManager(layoutManager);
            mainListView.setItemAnimator(new DefaultItemAnimator());

            // The heritages are copied into a new array before sorting. Arrays.asList writes
            // through to the array it wraps, so sorting the copy leaves the array held by
            // AppResources in its original order.
            Heritage[] items = new Heritage[AppResources.getInstance().getHeritages().length];
            System.arraycopy(AppResources.getInstance().getHeritages(), 0, items, 0,
                    AppResources.getInstance().getHeritages().length);
            // The adapter gets the same list object that heritages refers to, so both start with
            // the same sorted items.
            heritages = sortHeritages(Arrays.asList(items));
            adapter = new HeritageAdapter(ListActivity.this, heritages, this);
            mainListView.setAdapter(adapter);

            // Scroll handling: hide/show bottom panel and button listeners
            mainListView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            try {
                                // Runs whenever the scroll state changes. If the list cannot
                                // scroll further down and maxVisiblePosition does not exceed
                                // layoutManager.X(), the bottom switch panel fades out over 500
                                // ms. Its grid and on/off buttons also lose their listeners, so
                                // the faded buttons ignore taps. Otherwise the panel fades back
                                // in, the listeners are restored, and a pending wallpaper-change
                                // request shows its layout again.
                                if (maxVisiblePosition < layoutManager.I()) {
                                    maxVisiblePosition = layoutManager.I();
                                }
                                if (!recyclerView.canScrollVertically(1) && maxVisiblePosition <= layoutManager.X()) {
                                    switchLayout.animate().alpha(0).setDuration(500);
                                    gridOffButton.setOnClickListener(null);
                                    buttonOnText.setOnClickListener(null);
                                    buttonOffText.setOnClickListener(null);
                                } else {
                                    if (wallpaperChangeRequested) {
                                        wallpaperChangeLayout.setVisibility(View.VISIBLE);
                                    }
                                    switchLayout.animate().alpha(1).setDuration(500);
                                    gridOffButton.setOnClickListener(ListActivity.this);
                                    buttonOnText.setOnClickListener(ListActivity.this);
                                    buttonOffText.setOnClickListener(ListActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Set margin for list
            ViewGroup.MarginLayoutParams listingParams = (ViewGroup.MarginLayoutParams) mainListView.getLayoutParams();
            // Pushes the list down by 20 * scale px, which is 40 px at density 2.0.
            listingParams.setMargins(0, (int) ListActivity.listTopMargin, 0, 0);
            mainListView.setLayoutParams(listingParams);

            // Adjust toggle button size
            LinearLayout.LayoutParams switchButtonParams = new LinearLayout.LayoutParams((int) ListActivity.switchButtonWidth, (int) ListActivity.switchButtonHeight);
            // Both switch buttons share one LayoutParams: 180 by 100 scaled, with scaled top and
            // bottom margins of 55 and 50.
            switchButtonParams.setMargins(0, (int) (55 * scale), 0, (int) (50 * scale));
            listOnButton.setLayoutParams(switchButtonParams);
            gridOffButton.setLayoutParams(switchButtonParams);

            // Adjust banner width
            switchWallpaperBanner.getLayoutParams().width = (int) (40 * scale);

            // Assign click listeners
            allCategoryLayout.setOnClickListener(this);
            architectLayout.setOnClickListener(this);
            mountainLayout.setOnClickListener(this);
            snowLayout.setOnClickListener(this);
            cityscapeLayout.setOnClickListener(this);
            waterLayout.setOnClickListener(this);
            gridOffButton.setOnClickListener(this);
            listOnButton.setOnClickListener(this);
            buttonOnText.setOnClickListener(this);
            buttonOffText.setOnClickListener(this);

            // Register receivers
            registerDownloadReceiver();

            // Wallpaper change toggle
            wallpaperChangeRequested = getIntent().getBooleanExtra("iswallpaperchange", false);
            // Runs last because it needs switchLayout, wallpaperChangeLayout and both labels,
            // which are looked up above.
            updateWallpaperSwitchState(wallpaperChangeRequested);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the single registration in onCreate, so the receiver lives exactly as
            // long as this activity.
            unregisterDownloadReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Load all heritages sorted
    private List<Heritage> loadAllHeritages() {
        try {
            // Reads from the repository, not from AppResources as onCreate does. It copies into a
            // fresh ArrayList and sorts that. On error it returns null, and refreshList then
            // leaves the adapter's items unchanged.
            Heritage[] allHeritages = HeritageRepository.getInstance().getAll();
            List<Heritage> heritageList = new ArrayList<Heritage>();
            Collections.addAll(heritageList, allHeritages);
            return sortHeritages(heritageList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    // Load a list of heritages belonging to a specific category

    private List<Heritage> loadHeritagesByCategory(String string) {
        try {
            // Returns null when the repository or the category is missing or the query throws.
            // Otherwise the list the repository returns is sorted in place and returned.
            if (repository != null && string != null) {
                return sortHeritages(repository.getByCategory(string));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    private List<Heritage> sortHeritages(List<Heritage> heritage) {
        try {
            // Sorting by name and then by priority works because Collections.sort is stable: ties
            // in the second pass keep the name order from the first. Example: A, B (priority), C
            // (priority) sort to A, B, C by name, then to B, C, A by priority. On error it returns
            // null and the list may be partly sorted.
            Collections.sort(heritage, nameComparator);
            Collections.sort(heritage, sortKeyComparator);
            return heritage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String booleanToString(boolean value) {
        try {
            // Produces "1" for true and "0" for false, which sortKeyComparator compares as
            // strings.
            return String.valueOf(booleanToInt(value));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Refresh the heritage list and update UI based on category filter
    public void refreshList() {
        try {
            // category must be set before this runs; onCreate gives it "All" on creation. "All"
            // loads every heritage, and any other key is passed to the repository as a category.
            if (category.equals("All")) {
                heritages = loadAllHeritages();
            } else {
                heritages = loadHeritagesByCategory(category);
            }
            // Brings the switch panel back to full opacity within 10 ms. A fade-out left by the
            // scroll listener would otherwise persist, because changing the list does not pass
            // through that listener.
            switchLayout.animate().alpha(1).setDuration(10);
            if (adapter != null && heritages != null) {
                // Passing category tells the adapter which layout to use; it is the same value
                // that makes "All" positions shift by one in the tap handlers.
                adapter.setItems(heritages, category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Update switch button text color and visibility based on wallpaper change state
    private void updateWallpaperSwitchState(boolean visible) {
        try {
            // The visible argument drives both the layout's visibility and the colours of the two
            // labels.
            wallpaperChangeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                buttonOffText.setTextColor(getResources().getColor(R.color.cinnabar));
                buttonOnText.setTextColor(getResources().getColor(R.color.white));
            } else {
                buttonOffText.setTextColor(getResources().getColor(R.color.white));
                buttonOnText.setTextColor(getResources().getColor(R.color.cinnabar));
            }
            // Update switchWallpaperLayout height based on wallpaperChangeLayout visibility
            int statusBarHeight = Utils.getStatusBarHeight();

            // Set background
            switchLayout.setBackground(null);
            // Reads back the visibility just set from the argument, so the height and the gradient
            // background follow visible.
            if (wallpaperChangeLayout.getVisibility() == View.VISIBLE) {
                switchLayout.getLayoutParams().height = (int) ListActivity.wallpaperPanelLongHeight+statusBarHeight;
                switchLayout.setBackground(getResources().getDrawable(R.drawable.bottom_gradation_long));
            } else {
                switchLayout.getLayoutParams().height = (int) ListActivity.wallpaperPanelShortHeight+statusBarHeight;
                switchLayout.setBackground(getResources().getDrawable(R.drawable.bottom_gradation_short));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Update text colors of the wallpaper on/off buttons
    public void updateCategoryColors(boolean freeModeSelected) {
        // Public so that outside code can redraw the labels. With freeModeSelected, On is drawn in
        // cinnabar and Off in white, and the reverse otherwise. It does not change the downloader
        // flag.
        try {
            if (freeModeSelected) {
                buttonOffText.setTextColor(getResources().getColor(R.color.white));
                buttonOnText.setTextColor(getResources().getColor(R.color.cinnabar));
            } else {
                buttonOffText.setTextColor(getResources().getColor(R.color.cinnabar));
                buttonOnText.setTextColor(getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Display confirmation dialog with callback actions
    public void showDialog(final String title, final String message, final Action actionOnYes) {
        try {
            // A Yes-only variant: No gets no action, so that button only speaks and handles the
            // delete overlay.
            showConfirmDialog(title, message, actionOnYes, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Helper to show confirmation dialog with yes/no options
    private void showConfirmDialog(final String title, final String message, final Action actionOnYes, final Action actionOnNo) {
        try {
            // The dialog is built inside runOnUiThread, so this method can be called from any
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ListActivity.this, R.style.AlertDialogTheme);
                    // setCancelable(false) forces a button press, so the overlay clean-up in the
                    // No handler cannot be skipped by dismissing the dialog.
                    builder.setTitle(title).setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // Speech errors are swallowed so that the action still
                                        // runs.
                                        try {
                                            SoTTSService.speak(getString(R.string.yes));
                                        } catch (Exception e){
                                        }
                                        if (actionOnYes != null) {
                                            actionOnYes.execute();
                                            // After Yes, the tapped row is redrawn unless it is
                                            // the delete overlay. A Yes with no action leaves the
                                            // row untouched.
                                            if (tappedView != null && tappedView.getId() != R.id.delete_overlay) {
                                                adapter.updateTappedView(tappedView);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                try {
                                    SoTTSService.speak(getString(R.string.no));
                                } catch (Exception e){
                                }
                                if (actionOnNo != null) {
                                    actionOnNo.execute();
                                }
                                // On No, a delete overlay that was shown on the tapped row is
                                // hidden and the item at selectedIndex is rebound. This relies on
                                // the tap handlers having set both fields before the dialog
                                // opened.
                                if (tappedView != null && tappedView.getId() == R.id.delete_overlay) {
                                    tappedView.setVisibility(View.GONE);
                                    adapter.refreshItem(selectedIndex);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Display a checkbox dialog with appropriate behavior
    public void showCheckboxDialog(final String title, final String message, final Action actionOnYes) {
        try {
            // Fetched before posting to the UI thread, so both button handlers write to the same
            // settings object.
            final TtsSettings settings = TtsSettings.getInstance();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
                        // Inflated fresh for each dialog and stored in skipCheckBox, so the button
                        // handlers read the checkbox of the dialog that is open.
                        View checkboxView = inflater.inflate(R.layout.checkbox, null);
                        skipCheckBox = (CheckBox) checkboxView.findViewById(R.id.skip);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListActivity.this, R.style.AlertDialogTheme);
                        builder.setView(checkboxView);
                        builder.setTitle(title).setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // Stores "checkedyes" when the box is ticked on Yes,
                                            // "checkedno" when it is ticked on No, and "NOT
                                            // checked" otherwise. The stored value therefore
                                            // records the answer along with the tick.
                                            String checkValue = "NOT checked";
                                            if (skipCheckBox.isChecked()) {
                                                checkValue = "checkedyes";
                                            }
                                            settings.setSkipDialog(checkValue);
                                            if (actionOnYes != null) {
                                                actionOnYes.execute();
                                                // The tapped row and its sibling are redrawn only
                                                // after the action has run.
                                                refreshAdapter();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {

                                    String checkValue = "NOT checked";
                                    if (skipCheckBox.isChecked()) {
                                        checkValue = "checkedno";
                                    }
                                    settings.setSkipDialog(checkValue);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show a toast message on the UI thread
    public void showToastOnUi(final String message) {
        try {
            // Toasts have to be created on the main thread, so this wrapper lets any thread show
            // one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Update the tapped item views in the adapter
    public void refreshAdapter() {
        try {
            // Uses the views stored by the last onHeritageTapped; before any tap both are null.
            adapter.updateTappedViews(tappedView, tappedSiblingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handle a tap that requests conversion of a heritage from JPEG to WebP
    @Override
    public void onHeritageTapped(int i, View view, View sibling) {
        try {
            // The renderer is hidden as soon as a row is tapped, before any confirmation.
            AppResources.getInstance().getRenderer().setVisible(false);
            // In "All", the adapter position is one ahead of the heritages index. Filtered lists
            // start at 0.
            if (category.equals("All")) {
                // Example: adapter position 3 in "All" maps to heritages index 2. An index outside
                // the list throws, and the outer catch ends the tap.
                selectedIndex = i - 1;
            } else {
                selectedIndex = i;
            }
            final Heritage heritage = this.heritages.get(this.selectedIndex);
            tappedView = view;
            tappedSiblingView = sibling;
            Logger.log.debug(logTag, "tap heritage request download");
            // The conversion only runs when confirmAndRun executes the Action. It is skipped while
            // a WebP download for this heritage is running or when the heritage has no WebP image;
            // otherwise it uses the first one.
            Action convertAction = new Action() {
                @Override
                public void execute() {
                    try {
                        if (heritage != null) {
                            if (heritage.isWebpDownloading() == false) {
                                if (heritage.getWebpImages().size() > 0 && downloader != null) {
                                    WebpImage images = heritage.getWebpImages().get(0);
                                    Utils.track("listview", "UX","convert JPEG to WEBP",heritage.getId());
                                    downloader.convertToWebp(heritage, images, null, ListActivity.this);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            downloader.confirmAndRun(convertAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handle switching between heritages
    @Override
    public void onHeritageSwitched(int i, View view) {
        try {
            final Heritage heritage;
            Action action;
            Heritage currentHeritage = AppResources.getInstance().getCurrentHeritage();
            // Nothing happens without a current heritage, a scene and a renderer. The renderer is
            // hidden only after all three have been checked.
            if (currentHeritage == null) {
                return;
            }
            AppResources res = AppResources.getInstance();

            Scene scene = res.getScene();
            if (scene == null) {
                return;
            }
            if (res.getRenderer() == null) {
                    return;
            }
            res.getRenderer().setVisible(false);
            // Position 0 in "All" is handled without indexing heritages. If random mode is
            // enabled, sound is muted, the camera is reset to zoom 0, shown, turned and zoomed
            // out, and the scene is made transparent and inactive. Otherwise a random heritage
            // goes to the downloader. Both paths then close the list.
            if (category.equals("All")&& i == 0) {
                try {
                    final TtsSettings settings = TtsSettings.getInstance();
                    if (settings.isRandomEnabled()) {
                        Sound.getInstance().setEnabled(false);
                        Camera camera = res.getWorld().getCamera();
                        camera.setZoom(0.F);
                        camera.setVisible(true);
                        // The amount passed is the target's angle minus the camera's. Example:
                        // target 90 and camera 30 give 60.
                        camera.rotateBy(res.getWorld().getTarget().getAngle() - camera.getAngle());
                        camera.zoomOut(0.3f, null, Scene.DEFAULT_EASING, 0.f);
                        scene.setOpacity(0.f);
                        scene.setActive(false);
                    } else {
                        Utils.track("listview", "UX","heritage change","RANDOM");
                        downloader.changeHeritage(res.getRandomHeritage(),true,true);
                    }
                    res.setListShowing(false);
                    finish();
                    overrideTransition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if(category.equals("All")){
                        selectedIndex = i - 1;
                    } else {
                        selectedIndex = i;
                    }
                    // The same position mapping as in onHeritageTapped: "All" positions are one
                    // ahead of the heritages index.
                    heritage = this.heritages.get(this.selectedIndex);
                    tappedView = view;
                    // A tap on the delete overlay requests deletion at once, with no confirm step,
                    // and uses the delete callback held by AppResources.
                    if (view.getId() == R.id.delete_overlay) {
                        DeleteRequest dRequest = new DeleteRequest(false, heritage);
                        Downloader.getInstance().requestDelete(dRequest, AppResources.getInstance().getDeleteCallback());
                    } else {
                        // A coming-soon heritage is only logged; nothing is downloaded or
                        // switched.
                        if (heritage.isComingSoon()) {
                            Logger.log.debug(logTag, "tap heritage is comming soon");
                        } else if (heritage.isWebpDownloaded() || heritage.isJpegDownloaded()) {
                            // Tapping the heritage already shown switches nothing. The camera
                            // turns back to the target, mode is set to 0, and it zooms in with
                            // WallpaperSwitchCallback as the listener. The list then closes
                            // without animation and returns, skipping the confirm step.
                            if (StringUtils.isEqual(currentHeritage.getId(), heritage.getId())) {
                                try {
                                    // Zoom back into the heritage that is already shown
                                    Logger.log.debug(logTag, "tap heritage is current");

                                    final TtsSettings settings = TtsSettings.getInstance();
                                    Camera camera = res.getWorld().getCamera();
                                    camera.rotateBy(res.getWorld().getTarget().getAngle() - camera.getAngle());
                                    settings.setMode(0);
                                    camera.zoomIn(0.1f, new WallpaperSwitchCallback(this, res, camera, settings), Easing.DEFAULT, 0.f);
                                    res.setListShowing(false);
                                    finish();
                                    overridePendingTransition(0, 0);
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Logger.log.debug(logTag, "tap heritage switch");
                                // Runs through confirmAndRun and checks the image file before
                                // switching. It checks the WebP path unless that path equals "",
                                // in which case it checks the JPEG path. The storage type comes
                                // from TtsSettings.
                                Action switchAction = new Action() {
                                    @Override
                                    public void execute() {
                                        try {
                                            if (AppResources.getInstance().getStorage().exists(StringUtils.isEqual(heritage.getWebpPath(),"") == false? heritage.getWebpPath() : heritage.getJpegPath(), TtsSettings.getInstance().getStorageType()) == true) {
                                                if(view.getId() == R.id.delete_overlay){
                                                    DeleteRequest dRequest = new DeleteRequest(false, heritage);
                                                    Downloader.getInstance().requestDelete(dRequest, AppResources.getInstance().getDeleteCallback());
                                                }else{
                                                    Utils.track("listview", "UX","heritage change",heritage.getId());
                                                    Camera camera = res.getWorld().getCamera();
                                                    // The camera is set to zoom 0 and turned to the
                                                    // target before changeHeritage is called, and the
                                                    // list closes afterwards.
                                                    camera.setZoom(0.F);
                                                    camera.rotateBy(res.getWorld().getTarget().getAngle() - camera.getAngle());
                                                    Downloader.getInstance().changeHeritage(heritage,false,true);
                                                    res.setListShowing(false);
                                                    finish();
                                                    overrideTransition();
                                                }
                                            } else {
                                                // The image file is missing: reset the heritage's download state
                                                heritage.setDownloaded(false);
                                                // The clean-up goes further only when the renderer
                                                // has a layer for this heritage. In that case the
                                                // heritage is cleared from AppResources, its
                                                // repository state is reset and the layer reloaded.
                                                // Without a layer, only the downloaded flag changes.
                                                Layer layer = AppResources.getInstance().getRenderer().findLayer(heritage.getId());
                                                if (layer != null) {
                                                    AppResources.getInstance().clearHeritage(heritage.getId());
                                                    HeritageRepository.getInstance().updateState(heritage.getId(), false,"");
                                                    layer.reload();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                downloader.confirmAndRun(switchAction);
                            }
                        } else {
                            Logger.log.debug(logTag, "tap heritage request download");
                            // When nothing is downloaded yet, WebP is used if Utils.supportsWebp
                            // allows it, otherwise JPEG. Each path takes the first image of its
                            // format and does nothing while a download in that format is already
                            // running. Both run only after confirmAndRun.
                            if (Utils.supportsWebp(heritage)) {
                                action = new Action() {
                                    @Override
                                    public void execute() {
                                        try {
                                            if (heritage != null) {
                                                if(heritage.isWebpDownloading() == false){
                                                    WebpImage images = heritage.getWebpImages().get(0);
                                                    Utils.track("listview", "UX","download",heritage.getId());
                                                    System.out.println("##############STARTING DOWNLOAD 1");
                                                    downloader.downloadWebp(heritage, images, null, ListActivity.this);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                downloader.confirmAndRun(action);
                            } else {
                                action = new Action() {
                                    @Override
                                    public void execute() {
                                        try {
                                            if (heritage != null) {
                                                if(heritage.isJpegDownloading() == false){
                                                    JpegImage images = heritage.getJpegImages().get(0);
                                                    Utils.track("listview", "UX","download",heritage.getId());
                                                    downloader.downloadJpeg(heritage, images, null, ListActivity.this);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                downloader.confirmAndRun(action);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Downloads are paused while the list is in the background and resumed in onResume.
        super.onPause();
        isVisible = false;
        try{
            Downloader.getInstance().pause();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The flag is cleared and Utils.handleBack runs before super.onBackPressed finishes
            // the activity. super is outside the try, so back still works if either call throws.
            AppResources.getInstance().setListShowing(false);
            Utils.handleBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        try {
            Downloader.getInstance().resume();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Visibility drops on stop too, not only on pause.
        isVisible = false;
    }

    // Converts newline placeholders to HTML line breaks
    private String convertLineBreaks(String input) {
        // Example: "A{r}B" becomes "A<br />B". On error, including null input, the result is the
        // empty string.
        String result = "";
        try {
            Pattern pattern = Pattern.compile("\\{r\\}");
            Matcher matcher = pattern.matcher(input);
            result = matcher.replaceAll("<br />");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Show a single toast, cancelling the previous one, and speak its text
    private void showToast(final String text) {
        // Must run on the main thread. It cancels any earlier toast, centres the new one and
        // speaks the same text, ignoring speech errors.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        try {
            SoTTSService.speak(text);
        } catch (Exception e){
        }
    }

    // Helper to apply transition override
    private void overrideTransition() {
        try {
            // Replaces the default window animation with the entry and exit animations. The
            // current-heritage path passes 0, 0 instead, for no animation.
            overridePendingTransition(R.anim.entry, R.anim.exit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Register receiver for download completion
    private void registerDownloadReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("alpha_wallpaper_wallpaper_downloaded");
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps are not delivered to it. Older versions use the plain call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(wallpaperDownloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(wallpaperDownloadReceiver, filter);
            }
            // Set only when registration returns without throwing. unregisterDownloadReceiver
            // checks it, because unregistering a receiver that was never registered throws.
            receiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Unregister receiver safely
    private void unregisterDownloadReceiver() {
        try {
            if (receiverRegistered) {
                unregisterReceiver(wallpaperDownloadReceiver);
                // Cleared so that a second call does nothing.
                receiverRegistered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handle completion callback when receiving a download result
    private void onWallpaperDownloaded(String heritageName, boolean success, boolean isWebp, boolean isWebpConverted) {
        try {
            // On success the toast shows first and the downloader is notified afterwards; on
            // failure the order is reversed. The failure text is a conversion or download failure
            // when TtsSettings.isEnabled is true, and support_end otherwise. A name that
            // Heritage.find cannot resolve still gets a toast. Either way refreshList reloads the
            // current category so the rows show the new state.
            if (success) {
                showToast(isWebpConverted ? getString(R.string.convert_success) : getString(R.string.download_done));
                Heritage heritage = Heritage.find(heritageName);
                if (heritage != null) {
                    Downloader.getInstance().onDownloadSucceeded(heritage, isWebp, isWebpConverted);
                }
            } else {
                Heritage heritage = Heritage.find(heritageName);
                if (heritage != null) {
                    Downloader.getInstance().onDownloadFailed(heritage, isWebp, isWebpConverted);
                }
                showToast(TtsSettings.getInstance().isEnabled() ? (isWebpConverted ? getString(R.string.convert_fail) : getString(R.string.heritage_download_fail)) : getString(R.string.support_end));
            }
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
