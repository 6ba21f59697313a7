package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.InflateException;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * The about activity.
 * This displays an html page (asset).
 */
public class AboutActivity
    extends Activity {

  /** If true logs will be written to logcat. */
  private final static boolean log = false;

  /** The tag to be used in logs. */
  private final static String TAG = "LectureNotes";

  /** The app name. */
  private final static String appName = "LectureNotes";

  /** The app name plus separator for hiding. */
  private final static String appNameToHide = "LectureNotes \u2014 ";

  /** The initial title. */
  private String initialTitle = null;

  /** If true use the dark theme. */
  private boolean useDarkTheme = false;

  /** Dialog size index. */
  private int dialogSize = 0;

  /** If true the device is a Chromebook. */
  private boolean chromebookDevice = false;

  /** Display screen density scaling vs the default one. */
  private float screenDensityScale = 1.0f;

  /** The web view. */
  private WebView webView = null;

  /** The progress bar. */
  private ProgressBar progressBar = null;

  /** The location identifier for privacy page. */
  private final static String LOCATION_PRIVACY = "view_privacy";

  /** The location identifier for user agreement page. */
  private final static String LOCATION_AGREEMENT = "view_agreement";

  /** The location identifier for web site home page. */
  private final static String LOCATION_WEB = "view_web_site";

  /** The location identifier for send email. */
  private final static String LOCATION_EMAIL = "send_email";

  /** The site URIs. */
  private static final String URI_PRIVACY = "https://www.vendor.example/privacy/";
  private static final String URI_AGREEMENT = "https://www.vendor.example/agreement/";
  private static final String URI_WEB = "https://www.vendor.example/";
  private static final String URI_EMAIL = "mailto:contact@vendor.example";

  /** The about page HTML. */
  private String aboutString = null;

  /** The about HTML asset filename. */
  private String aboutHTMLFilename = "about.html";

  /** The head HTML filename. */
  private final static String headHTMLFilename = "head.html";

  /** The tail HTML filename. */
  private final static String tailHTMLFilename = "tail.html";

  /** The change log HTML filename. */
  private final static String changeLogHTMLFilename = "changelog.html";

  /** The drawable base URL for local resources. */
  private final static String baseURL = "file:///android_res/drawable/";

  /** The dummy URL for local string data. */
  private final static String dummyBaseURL = "file:///dummy/";

  /** The dummy string to keep color. */
  private final static String dummyString = "<div style=\"color:#000000\"></div>";

  /** The popup menu shown while the activity is running. */
  private PopupMenu popupMenuShown = null;

  /** The search menu item for search done. */
  private TextView searchDoneItem = null;

  /** The search menu item for search text. */
  private EditText searchTextItem = null;

  /** The search menu item for search result. */
  private TextView searchResultItem = null;

  /** The search menu item for search forward. */
  private ImageView searchForwardItem = null;

  /** The search menu item for search backward. */
  private ImageView searchBackwardItem = null;

  /**
   * The enumeration defining the status for the search menu action bar items.
   */
  private enum SearchMenuWidth {
    /** Unknown. */
    Unknown,

    /** The small display. */
    Small,

    /** The wide display. */
    Wide
    }

  /** The boolean to detect if the custom menu items for the search have already been set. */
  private boolean searchCustomMenuItemsSet = false;

  /**
   * Called when the activity is first created.
   *
   * @param savedInstanceState the saved instance status bundle
   */
  @Override
  public void onCreate( Bundle savedInstanceState ) {

    super.onCreate( savedInstanceState );

    useDarkTheme = LectureNotesPrefs.getUseDarkTheme( this );
    if ( useDarkTheme ) {
      setTheme( R.style.Theme_Holo_Dark_Black );
      }
    dialogSize = LectureNotesPrefs.getDialogSize( this );
    // Any inflation failure, exception or error alike, shows a message and finishes, since the web
    // view and progress bar would be missing.
    try {
      switch ( dialogSize ) {
        case 1:
          setContentView( R.layout.about_small1layout );
        break;
        case 2:
          setContentView( R.layout.about_small2layout );
        break;
        default:
          setContentView( R.layout.about_layout );
        break;
        }
      }
    catch ( InflateException ie ) {
      try {
        // The message itself may fail; its failure is ignored so finish still runs.
        Snack.makeText( this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show();
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      finish( );
      return;
      }
    catch ( Exception ei ) {
      try {
        Snack.makeText( this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show();
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      finish( );
      return;
      }
    catch ( Error ei ) {
      try {
        Snack.makeText( this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show();
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      finish( );
      return;
      }

    switch ( LectureNotesPrefs.getAppDisplayOrientation( this ) ) {

      default:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
      break;

      case Portrait:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
      break;

      case ReversePortrait:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
      break;

      case Landscape:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
      break;

      case ReverseLandscape:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
      break;
      }
    // The unmodified title is kept so onResume can rebuild it from scratch instead of appending
    // the suffix repeatedly.
    initialTitle = getTitle( ).toString( );
    // With the app name hidden, the name plus dash prefix is removed; otherwise every occurrence
    // of the app name gets the trial suffix.
    setTitle( LectureNotesPrefs.getHideAppName( this )? initialTitle.replace( appNameToHide, "" ): initialTitle.replace( appName, appName + " (Trial Version)" ) );
    if ( LectureNotesPrefs.getKeepScreenOn( this ) ) {
      getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
      }
    if ( LectureNotesPrefs.getKeepScreenUnlocked( this ) ) {
      // From API 27 the activity method replaces the deprecated window flags for showing over the
      // lock screen.
      if ( android.os.Build.VERSION.SDK_INT >= 27 /* O_MR1 */ ) {
        setShowWhenLocked( true );
        }
      else {
        getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        }
      }

    if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ ) {
      ActionBar actionbar = getActionBar( );
      actionbar.setHomeButtonEnabled( true );
      }

    screenDensityScale = getResources( ).getDisplayMetrics( ).density;
    webView = ( WebView ) findViewById( R.id.about_webview );
    if ( useDarkTheme ) {
      webView.setBackgroundColor( LectureNotes.getColor( this, R.color.black ) );
      }
    webView.getSettings( ).setBuiltInZoomControls( true );
    webView.setWebViewClient( new AboutWebViewClient( ) );
    if ( android.os.Build.VERSION.SDK_INT >= 16 /* JELLY_BEAN */ ) {
      webView.setFindListener( new WebView.FindListener( ) {
        public void onFindResultReceived( int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting ) {
          if ( searchResultItem != null ) {
            // The ordinal is zero-based, so one is added; the minimum keeps the label at "0 of 0"
            // rather than "1 of 0" when nothing matches.
            searchResultItem.setText( getString( R.string.general_search_result_label, Integer.valueOf( Math.min( activeMatchOrdinal + 1, numberOfMatches ) ), Integer.valueOf( numberOfMatches ) ) );
            }
          }
        } );
      }
    progressBar = ( ProgressBar ) findViewById( R.id.about_progress );
    aboutHTMLFilename = getString( R.string.lecturenotes_about_html );
    // Dialog size 0 uses scale 0, the web view default; other sizes scale by the size fraction
    // times 100 times density, e.g. fraction 0.8 at density 2.0 gives 160 percent.
    webView.setInitialScale( ( dialogSize == 0 )? 0: ( int )( LectureNotes.dialogSizeFraction[ dialogSize ] * 100f * screenDensityScale ) );
    new ReadHTML( ).execute( );
    }

  /**
   * Called on activity pause (stopped run).
   */
  @Override
  public void onPause( ) {

    // Super call
    super.onPause( );
    }

  /**
   * Called when the device configuration changes (incl. orientation).
   *
   * @param newConfig the new configuration
   */
  @Override
  public void onConfigurationChanged( Configuration newConfig ) {

    // Super call
    super.onConfigurationChanged( newConfig );

    if ( webView == null ) return;

    // The search bar is rebuilt only while it is shown and only if the width class changes;
    // matches are cleared and text plus selection restored so the search survives the new layout.
    if ( ( android.os.Build.VERSION.SDK_INT >= 13 /* HONEYCOMB_MR2 */ ) && searchCustomMenuItemsSet ) {
      SearchMenuWidth searchMenuAs = getSearchMenuWidth( -1 );
      SearchMenuWidth searchMenuTo = getSearchMenuWidth( newConfig.screenWidthDp );
      if ( searchMenuTo != searchMenuAs ) {
        webView.clearMatches( );
        String searchTxt = searchTextItem.getText( ).toString( );
        // Selection start and end are ordered because the selection may have been made backwards.
        int selectionStart = Math.min( searchTextItem.getSelectionStart( ), searchTextItem.getSelectionEnd( ) );
        int selectionEnd = Math.max( searchTextItem.getSelectionStart( ), searchTextItem.getSelectionEnd( ) );
        showSearchDialog( searchMenuTo );
        // Setting the text fires the new text watcher, which runs the search again on the rebuilt
        // bar.
        searchTextItem.setText( searchTxt );
        searchTextItem.setSelection( selectionStart, selectionEnd );
        }
      }

    // popupmenu
    PopupMenu popupMenu = popupMenuShown;
    // A shown popup menu is dismissed and reshown so it repositions for the new configuration;
    // dismiss clears popupMenuShown via its listener, so the field is set again before show.
    if ( popupMenu != null ) {
      try {
        popupMenu.dismiss( );
        popupMenuShown = popupMenu;
        popupMenu.show( );
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        popupMenuShown = null;
        }
      catch ( Error er ) {
        // Ignore all errors
        popupMenuShown = null;
        }
      }
    }

  /**
   * Called on activity resume.<br/>
   * Reloads the page if the dialog size has changed.
   */
  @Override
  public void onResume( ) {

    // Super call
    super.onResume( );

    // The old size is kept to compare after reloading preferences; the page is reloaded only when
    // it changed while the activity was paused.
    int previousDialogSize = dialogSize;
    dialogSize = LectureNotesPrefs.getDialogSize( this );

    switch ( LectureNotesPrefs.getAppDisplayOrientation( this ) ) {

      default:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
      break;

      case Portrait:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
      break;

      case ReversePortrait:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
      break;

      case Landscape:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
      break;

      case ReverseLandscape:
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
      break;
      }
    setTitle( LectureNotesPrefs.getHideAppName( this )? initialTitle.replace( appNameToHide, "" ): initialTitle.replace( appName, appName + " (Trial Version)" ) );
    if ( LectureNotesPrefs.getKeepScreenOn( this ) ) {
      getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
      }
    if ( LectureNotesPrefs.getKeepScreenUnlocked( this ) ) {
      if ( android.os.Build.VERSION.SDK_INT >= 27 /* O_MR1 */ ) {
        setShowWhenLocked( true );
        }
      else {
        getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        }
      }

    if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ ) {
      ActionBar actionbar = getActionBar( );
      actionbar.setHomeButtonEnabled( true );
      }

    // Get from preferences
    chromebookDevice = getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).getBoolean( "LectureNotes:chromebookDevice", false );

    // Size has changed. Repaint all the screen
    if ( ( dialogSize != previousDialogSize ) ) {
      // Same scale rule as in onCreate; the content is read again so the new scale applies.
      webView.setInitialScale( ( dialogSize == 0 )? 0: ( int )( LectureNotes.dialogSizeFraction[ this.dialogSize ] * 100f * screenDensityScale ) );
      new ReadHTML( ).execute( );
      }
    }

  /**
   * Get the search menu width.
   *
   * @param screenWidthDp the screen width in dp to be used if greater than 0
   *
   * @return the search menu width.
   */
  private SearchMenuWidth getSearchMenuWidth( int screenWidthDp ) {

    // Wide needs at least 540 dp (440 dp for the fixed items plus 100 dp spare); e.g. 600 dp is
    // Wide, 500 dp is Small.
    if ( screenWidthDp > 0 ) return( ( ( screenWidthDp - 440f ) >= 100f )? SearchMenuWidth.Wide: SearchMenuWidth.Small );
    // Without a given width the current web view width in pixels is converted to dp via the
    // density.
    return( ( ( ( webView.getWidth( ) / screenDensityScale ) - 440f ) >= 100f )? SearchMenuWidth.Wide: SearchMenuWidth.Small );
    }

  /**
   * Display the search dialog.
   *
   * @param weWantThisMenuItems the search menu items chosen
   */
  private void showSearchDialog( SearchMenuWidth weWantThisMenuItems ) {

    final TextWatcher searchWatcher = new TextWatcher( ) {

      /**
       * Called to notify you that the characters within {@code s} are about to
       * be replaced with new text with a length of {@code count}.
       */
      public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after ) {
        }

      /**
       * Called to notify you that characters within {@code s} were replaced
       * with text of a length of {@code count}.
       */
      public void onTextChanged( final CharSequence s, final int start, final int before, final int count ) {
        }

      /**
       * Called to notify you that the characters within {@code s} changed.
       */
      public void afterTextChanged( final Editable s ) {

        // Remove the spans and search for the text
        EditableTools.removeSpans( s );
        // Removing spans first keeps formatting from pasted text out of the search field; every
        // edit triggers a new asynchronous search over the whole page.
        final String searchTextString = s.toString( );
        if ( webView != null ) webView.findAllAsync( searchTextString );
        searchTextItem.requestFocus( );
        }
      };

    final View.OnClickListener searchClickListener = new View.OnClickListener( ) {
      /**
       * Called when a view has been clicked.
       *
       * @param view The view that was clicked.
       */
      public void onClick( View view ) {

        switch ( view.getId( ) ) {

          case R.id.webviewsearch_done: {
            hideSearchDialog( );
            }
          break;

          case R.id.webviewsearch_forward: {
            if ( webView != null ) webView.findNext( true );
            searchTextItem.requestFocus( );
            }
          break;

          case R.id.webviewsearch_backward: {
            if ( webView != null ) webView.findNext( false );
            searchTextItem.requestFocus( );
            }
          break;

          default:
          break;
          }
        }
      };

    // From API 26 tooltips replace the long-click snack, so no listener is created there.
    final View.OnLongClickListener searchLongClickListener = ( android.os.Build.VERSION.SDK_INT >= 26 /* O */ )? null:
        new View.OnLongClickListener( ) {
          /**
           * Called when a view has been long clicked.
           *
           * @param view The view that was long clicked.
           */
          public boolean onLongClick( final View view ) {
            final int viewLocationOnScreen[] = { 0, 0 };
            view.getLocationOnScreen( viewLocationOnScreen );
            int anchorCorner = Gravity.TOP | Gravity.RIGHT;
            int offsetX;
            if ( android.os.Build.VERSION.SDK_INT >= 24 /* N */ ) {
              Display display = getWindowManager( ).getDefaultDisplay( );
              DisplayMetrics displayMetrics = new DisplayMetrics( );
              display.getRealMetrics( displayMetrics );
              // With real metrics, the snack is right-anchored so its offset is measured from the
              // right screen edge to the view center.
              offsetX = displayMetrics.widthPixels - view.getWidth( ) / 2;
              if ( chromebookDevice ) {
                anchorCorner = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // On Chromebook the snack is centered horizontally, so the offset is the view
                // center relative to the screen center.
                offsetX = ( view.getWidth( ) - displayMetrics.widthPixels ) / 2 + viewLocationOnScreen[ 0 ];
                }
              else
                offsetX -= viewLocationOnScreen[ 0 ];
              }
            else {
              offsetX = getResources( ).getDisplayMetrics( ).widthPixels - view.getWidth( ) / 2 - viewLocationOnScreen[ 0 ];
              }
            final int offsetY = viewLocationOnScreen[ 1 ] + view.getHeight( ) - LectureNotes.getSnackVerticalOffset( AboutActivity.this );
            final Snack actionSnack = Snack.makeText( AboutActivity.this, view.getContentDescription( ), Snack.Type.Custom );
            actionSnack.setGravity( anchorCorner, offsetX, offsetY );
            actionSnack.show( );
            LectureNotes.updateSnackVerticalOffset( AboutActivity.this, actionSnack, offsetY );
            return true;
            }
          };

    // The hover listener exists only before API 26 on Chromebook; elsewhere it is null and never
    // attached.
    final View.OnHoverListener searchHoverListener = ( ( android.os.Build.VERSION.SDK_INT < 26 /* O */ ) && chromebookDevice )?
          new View.OnHoverListener( ) {
            long snackCounter = 0L;
            /**
             * Called when a hover event is dispatched to this view. This allows listeners to
             * get a chance to respond before the target view.
             *
             * @param view  The view that was hovered.
             * @param event The MotionEvent object containing full information
             *              about the event.
             * @return True if the listener has consumed the event, false otherwise.
             */
            public boolean onHover( View view, MotionEvent event ) {
              if ( ( event.getActionMasked( ) == MotionEvent.ACTION_HOVER_ENTER ) || ( event.getActionMasked( ) == MotionEvent.ACTION_HOVER_EXIT ) ) {
                if ( event.getSource( ) == InputDevice.SOURCE_MOUSE ) {
                  // Each mouse enter or exit bumps the counter and cancels a visible snack,
                  // invalidating any snack still waiting.
                  ++snackCounter;
                  Snack.cancel( Snack.Type.Custom );
                  }
                }
              if ( ( event.getActionMasked( ) == MotionEvent.ACTION_HOVER_ENTER ) && ( event.getSource( ) == InputDevice.SOURCE_MOUSE ) ) {
                final int viewLocationOnScreen[] = { 0, 0 };
                view.getLocationOnScreen( viewLocationOnScreen );
                int anchorCorner = Gravity.TOP | Gravity.RIGHT;
                int offsetX;
                if ( android.os.Build.VERSION.SDK_INT >= 24 /* N */ ) {
                  Display display = getWindowManager( ).getDefaultDisplay( );
                  DisplayMetrics displayMetrics = new DisplayMetrics( );
                  display.getRealMetrics( displayMetrics );
                  offsetX = displayMetrics.widthPixels - view.getWidth( ) / 2;
                  if ( chromebookDevice ) {
                    anchorCorner = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    offsetX = ( view.getWidth( ) - displayMetrics.widthPixels ) / 2 + viewLocationOnScreen[ 0 ];
                    }
                  else
                    offsetX -= viewLocationOnScreen[ 0 ];
                  }
                else {
                  offsetX = getResources( ).getDisplayMetrics( ).widthPixels - view.getWidth( ) / 2 - viewLocationOnScreen[ 0 ];
                  }
                final int offsetY = viewLocationOnScreen[ 1 ] + view.getHeight( ) - LectureNotes.getSnackVerticalOffset( AboutActivity.this );
                // The counter value at scheduling time is captured; the delayed run shows the
                // snack only if no hover event arrived within the 500 ms.
                final long actionSnackCounter = ++snackCounter;
                final Snack actionSnack = Snack.makeText( AboutActivity.this, view.getContentDescription( ), Snack.Type.Custom );
                actionSnack.setGravity( anchorCorner, offsetX, offsetY );

                // Show the snack after a delay unless another hover event came in meanwhile
                final Runnable handlerAction = new Runnable( ) {

                  /**
                   * Shows the snack.
                   */
                  public void run( ) {
                    if ( actionSnackCounter != snackCounter ) return;
                    if ( actionSnack != null ) {
                      actionSnack.show( );
                      LectureNotes.updateSnackVerticalOffset( AboutActivity.this, actionSnack, offsetY );
                      }
                    }
                  };
                view.postDelayed( handlerAction, 500 );
                }
              return true;
              }
            }:
            null;

    try {
      final ActionBar actionbar = getActionBar( );
      // Unknown means measure the current width; the configuration-change path passes the width
      // class of the new configuration instead.
      SearchMenuWidth searchMenuAs = ( weWantThisMenuItems == SearchMenuWidth.Unknown )? getSearchMenuWidth( -1 ): weWantThisMenuItems;
      if ( searchMenuAs == SearchMenuWidth.Wide ) {
        // Layout variant depends on both width class and API level; Small uses the scrolling
        // layouts.
        if ( android.os.Build.VERSION.SDK_INT >= 19 /* KITKAT */ )
          actionbar.setCustomView( R.layout.webviewsearchmenu_layout );
        else if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ )
          actionbar.setCustomView( R.layout.webviewsearchmenu_icsjblayout );
        else
          actionbar.setCustomView( R.layout.webviewsearchmenu_hclayout );
        }
      else {
        if ( android.os.Build.VERSION.SDK_INT >= 19 /* KITKAT */ )
          actionbar.setCustomView( R.layout.webviewsearchmenu_scrolllayout );
        else if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ )
          actionbar.setCustomView( R.layout.webviewsearchmenu_icsjbscrolllayout );
        else
          actionbar.setCustomView( R.layout.webviewsearchmenu_hcscrolllayout );
        }
      actionbar.setDisplayShowCustomEnabled( true );
      View customView = actionbar.getCustomView( );
      searchDoneItem = ( TextView ) customView.findViewById( R.id.webviewsearch_done );
      searchDoneItem.setOnClickListener( searchClickListener );
      if ( android.os.Build.VERSION.SDK_INT >= 26 /* O */ ) {
        searchDoneItem.setTooltipText( searchDoneItem.getContentDescription( ) );
        }
      else {
        if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ ) {
          searchDoneItem.setOnLongClickListener( searchLongClickListener );
          }
        if ( chromebookDevice ) {
          searchDoneItem.setOnHoverListener( searchHoverListener );
          }
        }
      searchTextItem = ( EditText ) customView.findViewById( R.id.webviewsearch_text );
      searchTextItem.addTextChangedListener( searchWatcher );
      searchResultItem = ( TextView ) customView.findViewById( R.id.webviewsearch_result );
      searchResultItem.setText( getString( R.string.general_search_result_label, Integer.valueOf( 0 ), Integer.valueOf( 0 ) ) );
      searchBackwardItem = ( ImageView ) customView.findViewById( R.id.webviewsearch_backward );
      searchBackwardItem.setOnClickListener( searchClickListener );
      if ( android.os.Build.VERSION.SDK_INT >= 26 /* O */ ) {
        searchBackwardItem.setTooltipText( searchBackwardItem.getContentDescription( ) );
        }
      else {
        if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ ) {
          searchBackwardItem.setOnLongClickListener( searchLongClickListener );
          }
        if ( chromebookDevice ) {
          searchBackwardItem.setOnHoverListener( searchHoverListener );
          }
        }
      searchForwardItem = ( ImageView ) customView.findViewById( R.id.webviewsearch_forward );
      searchForwardItem.setOnClickListener( searchClickListener );
      if ( android.os.Build.VERSION.SDK_INT >= 26 /* O */ ) {
        searchForwardItem.setTooltipText( searchForwardItem.getContentDescription( ) );
        }
      else {
        if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ ) {
          searchForwardItem.setOnLongClickListener( searchLongClickListener );
          }
        if ( chromebookDevice ) {
          searchForwardItem.setOnHoverListener( searchHoverListener );
          }
        }
      }
    catch ( InflateException ie ) {
      try {
        Snack.makeText( this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show( );
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      finish( );
      return;
      }
    catch ( Exception ei ) {
      try {
        Snack.makeText( this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show( );
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      finish( );
      return;
      }
    catch ( Error ei ) {
      try {
        Snack.makeText( this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error ).show( );
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      finish( );
      return;
      }

    // Reached only when the try block succeeded: on failure the activity finishes and returns above,
    // so the search items are set here.
    if ( useDarkTheme ) {
      if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ ) {
        searchDoneItem.setCompoundDrawablesWithIntrinsicBounds( LectureNotes.getDrawable( this, R.drawable.ic_menu_tagger_dark ), null, null, null );
        searchBackwardItem.setImageResource( R.drawable.ic_menu_backward_dark );
        searchForwardItem.setImageResource( R.drawable.ic_menu_forward_dark );
        }
      else {
        searchDoneItem.setCompoundDrawablesWithIntrinsicBounds( LectureNotes.getDrawable( this, R.drawable.ic_menu_search_tagger_dark ), null, null, null );
        searchBackwardItem.setImageResource( R.drawable.ic_menu_search_backward_dark );
        searchForwardItem.setImageResource( R.drawable.ic_menu_search_forward_dark );
        }
      }
    // Set last so configuration changes only rebuild a bar that has been set up.
    searchCustomMenuItemsSet = true;
    }

  /**
   * Hide the search dialog.
   */
  private void hideSearchDialog( ) {

    // Cleared first so a configuration change during hiding does not rebuild the bar.
    searchCustomMenuItemsSet = false;
    ActionBar actionbar = getActionBar( );
    actionbar.setDisplayShowCustomEnabled( false );
    if ( webView != null ) webView.clearMatches( );
    Communication.hideSoftKeyboard( this );
    }

  /**
   * Called when an options menu item is selected.
   *
   * @param menuItem the chosen menu item
   * @return <strong>true</strong> if the item has been handled
   */
  @Override
  public boolean onOptionsItemSelected( MenuItem menuItem ) {

    if ( webView == null ) return( false );

    switch ( menuItem.getItemId( ) ) {

      case android.R.id.home:
        if ( LectureNotesPrefs.getUseAppPopupMenu( this ) ) {
          View anchoredView = findViewById( android.R.id.home );
          try {
            // No home view, so anchor at the stored screen offset
            if ( anchoredView == null ) {
              int actionBarHeight = getActionBar( ).getHeight( );
              int screenOffsetX = getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).getInt( "NotebookContent:screenOffsetX", -1 );
              int screenOffsetY = getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).getInt( "NotebookContent:screenOffsetY", -1 );
              anchoredView = new View( this );
              anchoredView.layout( 0, 0, ( ( screenOffsetX == -1 )? 1: screenOffsetX + 1 ), ( ( screenOffsetY != -1 )? screenOffsetY: actionBarHeight ) );
              }
            final PopupMenu popupMenu = new PopupMenu( this, anchoredView );
            final Menu menu = popupMenu.getMenu( );
            MenuInflater menuInflater = popupMenu.getMenuInflater( );
            menuInflater.inflate( R.menu.general_apppopupmenu, menu );
            popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener( ) {
              /**
               * Called when a menu item has been invoked. This is the first code
               * that is executed; if it returns true, no other callbacks will be
               * executed.
               *
               * @param item The menu item that was invoked.
               * @return Return true to consume this click and prevent others from
               * executing.
               */
              public boolean onMenuItemClick( MenuItem item ) {
                popupMenuShown = null;
                if ( webView == null ) return( false );
                switch ( item.getItemId( ) ) {
                  case R.id.general_apppopup_back:
                    finish( );
                  break;
                  case R.id.general_apppopup_notebooksboard: {
                    // Opening the notebooks board from here resets the stored folder to the top
                    // level.
                    getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).edit( ).putString( "NotebooksBoard:folder", "" ).commit( );
                    Intent intent = new Intent( AboutActivity.this, NotebooksBoardActivity.class );
                    // Clear the activities on top of the notebooks board
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    try {
                      startActivity( intent );
                      }
                    catch ( Exception ie ) {
                      Snack.makeText( AboutActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
                      }
                    catch ( Error ie ) {
                      Snack.makeText( AboutActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
                      }
                    }
                  break;
                  case R.id.general_apppopup_folder: {
                    Intent intent = new Intent( AboutActivity.this, NotebooksBoardActivity.class );
                    // Clear the activities on top of the notebooks board
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    try {
                      startActivity( intent );
                      }
                    catch ( Exception ie ) {
                      Snack.makeText( AboutActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
                      }
                    catch ( Error ie ) {
                      Snack.makeText( AboutActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
                      }
                    }
                  break;
                  case R.id.general_apppopup_folder1:
                  case R.id.general_apppopup_folder2: {
                    final String folder = getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).getString( "NotebooksBoard:folder", "" );
                    int slashPos = folder.lastIndexOf( File.separator );
                    // Going up one level keeps the text before the last separator, e.g. "a/b/c"
                    // gives "a/b"; a folder without separator goes to the top level "".
                    String folderNew1 = ( slashPos == -1 )? "": folder.substring( 0, slashPos );
                    if ( item.getItemId( ) == R.id.general_apppopup_folder1 )
                      getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).edit( ).putString( "NotebooksBoard:folder", folderNew1 ).commit( );
                    else {
                      slashPos = folderNew1.lastIndexOf( File.separator );
                      // Going up two levels repeats the cut on the one-level result, e.g. "a/b/c"
                      // gives "a".
                      String folderNew2 = ( slashPos == -1 )? "": folderNew1.substring( 0, slashPos );
                      getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).edit( ).putString( "NotebooksBoard:folder", folderNew2 ).commit( );
                      }
                    Intent intent = new Intent( AboutActivity.this, NotebooksBoardActivity.class );
                    // Clear the activities on top of the notebooks board
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    try {
                      startActivity( intent );
                      }
                    catch ( Exception ie ) {
                      Snack.makeText( AboutActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
                      }
                    catch ( Error ie ) {
                      Snack.makeText( AboutActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
                      }
                    }
                  break;
                  }
                return( true );
                }
              } );

            // Update for folder
            final String folder = getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).getString( "NotebooksBoard:folder", "" );
            // The empty folder is the top level, so all folder entries are hidden; each further
            // level is shown only when a separator leaves a parent to go to.
            if ( !folder.isEmpty( ) ) {
              int slashPos = folder.lastIndexOf( File.separator );
              String folderName = ( slashPos == -1 )? folder: folder.substring( slashPos + 1 );
              // Names longer than 34 characters are cut to 32 plus an ellipsis, e.g. a
              // 40-character name shows as 33 characters.
              final String folderNameShown = ( folderName.length( ) > 34 )? folderName.substring( 0, 34 - 2 ) + "…": folderName;
              menu.findItem( R.id.general_apppopup_folder ).setTitle( getString( R.string.general_apppopup_folder_label, folderNameShown ) );
              if ( slashPos != -1 ) {
                String folderNew1 = folder.substring( 0, slashPos );
                slashPos = folderNew1.lastIndexOf( File.separator );
                String folderName1 = ( slashPos == -1 )? folderNew1: folderNew1.substring( slashPos + 1 );
                final String folderNameShown1 = ( folderName1.length( ) > 34 )? folderName1.substring( 0, 34 - 2 ) + "…": folderName1;
                menu.findItem( R.id.general_apppopup_folder1 ).setTitle( getString( R.string.general_apppopup_folder_label, folderNameShown1 ) );
                if ( slashPos != -1 ) {
                  String folderNew2 = folderNew1.substring( 0, slashPos );
                  slashPos = folderNew2.lastIndexOf( File.separator );
                  String folderName2 = ( slashPos == -1 )? folderNew2: folderNew2.substring( slashPos + 1 );
                  final String folderNameShown2 = ( folderName2.length( ) > 34 )? folderName2.substring( 0, 34 - 2 ) + "…": folderName2;
                  menu.findItem( R.id.general_apppopup_folder2 ).setTitle( getString( R.string.general_apppopup_folder_label, folderNameShown2 ) );
                  }
                else
                  menu.findItem( R.id.general_apppopup_folder2 ).setVisible( false ).setEnabled( false );
                }
              else {
                menu.findItem( R.id.general_apppopup_folder1 ).setVisible( false ).setEnabled( false );
                menu.findItem( R.id.general_apppopup_folder2 ).setVisible( false ).setEnabled( false );
                }
              }
            else {
              menu.findItem( R.id.general_apppopup_folder ).setVisible( false ).setEnabled( false );
              menu.findItem( R.id.general_apppopup_folder1 ).setVisible( false ).setEnabled( false );
              menu.findItem( R.id.general_apppopup_folder2 ).setVisible( false ).setEnabled( false );
              }

            if ( android.os.Build.VERSION.SDK_INT >= 14 /* ICE_CREAM_SANDWICH */ ) {
              // Any popup still shown is dismissed first so at most one popup is tracked in
              // popupMenuShown.
              if ( popupMenuShown != null ) {
                // Dismiss a popup menu still shown
                try {
                  popupMenuShown.dismiss( );
                  }
                catch ( Exception ec ) {
                  // Ignore all exceptions
                  }
                catch ( Error er ) {
                  // Ignore all errors
                  }
                popupMenuShown = null;
                }
              popupMenu.setOnDismissListener( new PopupMenu.OnDismissListener( ) {
                /**
                 * Called when the menu has been dismissed.
                 *
                 * @param menu The menu that was dismissed.
                 */
                public void onDismiss( PopupMenu menu ) {
                  popupMenuShown = null;
                  }
                } );
              popupMenuShown = popupMenu;
              }
            popupMenu.show( );
            }
          catch ( Exception ec ) {
            // Ignore all exceptions
            }
          catch ( Error er ) {
            // Ignore all errors
            }
          }
        else
          Snack.makeText( this, R.string.general_no_function_assigned_toast ).show( );
      return( true );

      case R.id.about_help: {
        getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).edit( ).putString( "HelpActivity:location", "" ).commit( );
        Intent intent = new Intent( this, HelpActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        try {
          startActivity( intent );
          }
        catch ( Exception ie ) {
          Snack.makeText( this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
          }
        catch ( Error ie ) {
          Snack.makeText( this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
          }
        }
      return( true );

      case R.id.about_general_settings: {

        // Reset the search in the settings
        getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).edit( ).putString( "LectureNotesPrefs:searchString", "" ).putInt( "LectureNotesPrefs:searchSelectionStart", 0 ).putInt( "LectureNotesPrefs:searchSelectionEd", 0 ).commit( );
        try {
          startActivity( new Intent( this, ( useDarkTheme )? LectureNotesPrefsDark.class: LectureNotesPrefs.class ) );
          }
        catch ( Exception ie ) {
          Snack.makeText( this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
          }
        catch ( Error ie ) {
          Snack.makeText( this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
          }
        }
      return( true );

      case R.id.about_find_on_page:
        // From API 16 the custom search bar with find listener is used; before that the built-in
        // find dialog.
        if ( android.os.Build.VERSION.SDK_INT >= 16 /* JELLY_BEAN */ ) showSearchDialog( SearchMenuWidth.Unknown );
        else webView.showFindDialog( null, true );
      return( true );
      }
    return( false );
    }

  /**
   * Called to initialize the options menu.
   *
   * @param menu in which to place the items
   * @return <strong>false</strong> if it cannot be inflated
   */
  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {

    // Super call
    super.onCreateOptionsMenu( menu );
    try {
      getMenuInflater( ).inflate( R.menu.about_menu, menu );
      }
    catch ( InflateException ie ) {
      try {
        Snack.makeText( this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error ).show( );
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      // Without the menu the activity cannot offer its functions, so inflation failure finishes it
      // and reports no menu.
      finish( );
      return( false );
      }
    catch ( Exception ei ) {
      try {
        Snack.makeText( this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error ).show( );
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      finish( );
      return( false );
      }
    catch ( Error ei ) {
      try {
        Snack.makeText( this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error ).show( );
        }
      catch ( Exception ec ) {
        // Ignore all exceptions
        }
      catch ( Error er ) {
        // Ignore all errors
        }
      finish( );
      return( false );
      }
    return( true );
    }

  /**
   * The web view client handling the links of the about page.
   */
  private class AboutWebViewClient
    extends WebViewClient {

    /**
     * Intercept all the attempts to open a resource.<br/>
     * Open the relevant selected page
     *
     * @param view the view
     * @param url the URL to be opened
     * @return <strong>true</strong> if the URL has been handled by opening the selected resource
     */
    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url ) {

      int slashPos = url.lastIndexOf( File.separator );
      String locationIdent = ( slashPos != -1 )? url.substring( slashPos + 1 ): url;
      // Privacy, agreement and web site identifiers open an external browser through a chooser;
      // any other identifier except the email one is handed to the help activity.
      if ( locationIdent.equals( LOCATION_PRIVACY ) || locationIdent.equals( LOCATION_AGREEMENT ) || locationIdent.equals( LOCATION_WEB ) ) {
        Uri uri = ( locationIdent.equals( LOCATION_PRIVACY ) )? Uri.parse( URI_PRIVACY ): ( locationIdent.equals( LOCATION_AGREEMENT )? Uri.parse( URI_AGREEMENT ): Uri.parse( URI_WEB ) );
        Intent intent = new Intent( Intent.ACTION_VIEW, uri );
        // The intent is resolved first so a missing handler shows the abort message instead of an
        // empty chooser.
        if ( AboutActivity.this.getPackageManager( ).resolveActivity( intent, PackageManager.MATCH_DEFAULT_ONLY ) != null ) {
          try {
            startActivity( Intent.createChooser( intent, getString( R.string.general_view_link_title ) ) );
            }
          catch ( ActivityNotFoundException ie ) {
            Snack.makeText( AboutActivity.this, R.string.general_view_link_abort_toast, Snack.Type.Error ).show( );
            }
          catch ( Exception ie ) {
            Snack.makeText( AboutActivity.this, R.string.general_view_link_abort_toast, Snack.Type.Error ).show( );
            }
          catch ( Error ie ) {
            Snack.makeText( AboutActivity.this, R.string.general_view_link_abort_toast, Snack.Type.Error ).show( );
            }
          }
        else {
          Snack.makeText( AboutActivity.this, R.string.general_view_link_abort_toast, Snack.Type.Error ).show( );
          }
        }
      else if ( locationIdent.equals( LOCATION_EMAIL ) ) {
        Uri uri = Uri.parse( URI_EMAIL );
        Intent intent = new Intent( Intent.ACTION_SENDTO, uri );
        if ( AboutActivity.this.getPackageManager( ).resolveActivity( intent, PackageManager.MATCH_DEFAULT_ONLY ) != null ) {
          try {
            startActivity( Intent.createChooser( intent, getString( R.string.general_send_email_title ) ) );
            }
          catch ( ActivityNotFoundException ie ) {
            Snack.makeText( AboutActivity.this, R.string.general_send_email_abort_toast, Snack.Type.Error ).show( );
            }
          catch ( Exception ie ) {
            Snack.makeText( AboutActivity.this, R.string.general_send_email_abort_toast, Snack.Type.Error ).show( );
            }
          catch ( Error ie ) {
            Snack.makeText( AboutActivity.this, R.string.general_send_email_abort_toast, Snack.Type.Error ).show( );
            }
          }
        else {
          Snack.makeText( AboutActivity.this, R.string.general_send_email_abort_toast, Snack.Type.Error ).show( );
          }
        }
      else {
        // Unrecognised identifiers are stored as the help location before starting the help
        // activity, which reads it from preferences.
        getSharedPreferences( "LectureNotes", Context.MODE_PRIVATE ).edit( ).putString( "HelpActivity:location", locationIdent ).commit( );
        Intent intent = new Intent( AboutActivity.this, HelpActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        try {
          startActivity( intent );
          }
        catch ( Exception ie ) {
          Snack.makeText( AboutActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
          }
        catch ( Error ie ) {
          Snack.makeText( AboutActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error ).show( );
          }
        }
      // Always returns true, so the web view itself never navigates away from the about page.
      return( true );
      }
    }

  /**
   * The read html async task.
   */
  private class ReadHTML
      extends AsyncTask<Integer, Void, Boolean> {

    /**
     * Shows the progress bar and an empty page.
     */
    @Override
    public void onPreExecute( ) {

      progressBar.setVisibility( View.VISIBLE );
      // A page holding only an empty colored div is shown while loading, so the web view shows the
      // theme background instead of the previous content.
      aboutString = dummyString;
      if ( useDarkTheme ) aboutString = aboutString.replaceAll( "color:#000000", "color:#FFFFFF" );
      // The placeholder uses a dummy base URL; the real page gets the drawable base URL so
      // relative image references resolve to app resources.
      webView.loadDataWithBaseURL( dummyBaseURL, aboutString, "text/html", "UTF-8", null );
      }

    /**
     * Reads the about page from the assets.
     *
     * @param args[] the arguments
     * @return {@code false} if task failed
     */
    @Override
    public Boolean doInBackground( Integer... args ) {

      boolean done = false;
      AssetManager assetMgr = getAssets( );
      try {
        // One 1024-byte buffer is reused for all four assets; each loop writes only the bytes
        // actually read, so a short final read is not padded.
        byte[] buffer = new byte[ 1_024 ];

        // Head
        InputStream headIS = assetMgr.open( headHTMLFilename );
        ByteArrayOutputStream headBOS = new ByteArrayOutputStream( );
        for ( int length = headIS.read( buffer ); length != -1; length = headIS.read( buffer ) )
          headBOS.write( buffer, 0, length );
        headBOS.close( );
        headIS.close( );

        // Tail
        InputStream tailIS = assetMgr.open( tailHTMLFilename );
        ByteArrayOutputStream tailBOS = new ByteArrayOutputStream( );
        for ( int length = tailIS.read( buffer ); length != -1; length = tailIS.read( buffer ) )
          tailBOS.write( buffer, 0, length );
        tailBOS.close( );
        tailIS.close( );

        String head = headBOS.toString( );
        String tail = tailBOS.toString( );

        // Change log
        InputStream changeLogIS = assetMgr.open( changeLogHTMLFilename );
        ByteArrayOutputStream changeLogBOS = new ByteArrayOutputStream( );
        for ( int length = changeLogIS.read( buffer ); length != -1; length = changeLogIS.read( buffer ) )
          changeLogBOS.write( buffer, 0, length );
        changeLogBOS.close( );
        changeLogIS.close( );
        String changeLog = changeLogBOS.toString( );

        // About
        InputStream aboutIS = assetMgr.open( aboutHTMLFilename );
        ByteArrayOutputStream aboutBOS = new ByteArrayOutputStream( );
        for ( int length = aboutIS.read( buffer ); length != -1; length = aboutIS.read( buffer ) )
          aboutBOS.write( buffer, 0, length );
        aboutBOS.close( );
        aboutIS.close( );
        // Only the about asset is decoded as UTF-8 explicitly; head, tail and change log use the
        // platform default charset via the no-argument toString.
        String about = aboutBOS.toString( "UTF-8" );
        // Every occurrence of the placeholder is replaced with the trial-version warning
        // paragraph; an about page without the placeholder is left unchanged.
        about = about.replace( "[TRIALORSPECIALVERSION]", "<p class=warning>" + getString( R.string.about_trialversion ) + "</p>" );

        // The page is assembled as head, about, change log, tail, in that order; the head and tail
        // wrap the body, so reordering breaks the document structure.
        aboutString = head + about + changeLog + tail;
        // The dark theme flips black text to white by literal text substitution, so only colors
        // written exactly as "color:#000000" in the assets are affected.
        if ( useDarkTheme ) aboutString = aboutString.replaceAll( "color:#000000", "color:#FFFFFF" );
        }
      catch ( Exception ex ) {

        // Reading failed
        aboutString = null;
        }
      catch ( Error ex ) {

        // Reading failed
        aboutString = null;
        }

      // Any exception or error while reading any of the four assets leaves aboutString null, so
      // the task reports failure and the placeholder page stays up with the progress bar visible.
      done = ( aboutString != null );
      return( done );
      }

    /**
     * Called when the task is completed.
     *
     * @param done flag
     */
    @Override
    public void onPostExecute( Boolean done ) {

      /* Display the about page */
      if ( done ) {
        // Runs on the UI thread after doInBackground, so aboutString is read only once the
        // background write is complete.
        webView.loadDataWithBaseURL( baseURL, aboutString, "text/html", "UTF-8", null );
        webView.invalidate( );
        progressBar.setVisibility( View.GONE );
        }
      }
    }
  }
