/*
 * Camera cell that shows one or more camera streams through a CamViewHolder inside the cell. The
 * constructor sizes the layout from the app's scale settings, then reads pc.extra as
 * comma-separated key=value pairs that configure individual cameras or the holder's view mode, and
 * finally connects. camDoubleTap moves the same holder view between the cell's camparent frame and
 * a full-screen PopupWindow, and it records that state in the page component and page controller.
 * A newly built cell takes the existing full-screen view and window from the controller instead of
 * keeping its own connection. Connection follows visibility: connect runs only once the cell is
 * marked visible, and willHide or setActive(false) disconnect.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.CamView;
import de.evmevan.controltouch.helperclasses.CamViewHolder;
import de.evmevan.controltouch.pageActivity;

@SuppressLint("InflateParams")
public class CameraCell extends BaseCell {

	/**
	 * Replaced by the page controller's holder when a full-screen view is taken over, so it is not
	 * always the one inflated here.
	 */
	public CamViewHolder	camView;
	public FrameLayout		camparent = null;
	public CameraCell		self;
	/**
	 * True while camView sits in the popup window rather than in camparent.
	 */
	public boolean			fullScreen = false;
	private PopupWindow		win = null;
	private boolean			isVisible = false;
	/**
	 * Base spacing in pixels derived from h; used as margins and subtracted twice from the
	 * controller view width to get the camera width.
	 */
	int						rem10;

	@SuppressLint("InflateParams")
	public CameraCell(Context context, CTPageController controller, PageComponent pc, int fgColor, int fgColor2)
	{
		super(context, controller, pc, fgColor, fgColor2);
		// Example: with h = 10 and a density of 2, rem10 is 20 px, mh is 60 px and paddingName is
		// 16 px; the + 0.5 rounds each before truncation.
		float h = pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM;
		Resources r = getResources();
		rem10 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, r.getDisplayMetrics()) + 0.5);
		int mh = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h * 3, r.getDisplayMetrics()) + 0.5);
		int paddingName = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h * 0.8f, r.getDisplayMetrics()) + 0.5);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.cell_camera, null);
		this.addView(v);
		isVisible = controller.isVisible;
		self = this;
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(pc.name);
		name.setTextColor(fgColor);
		v.findViewById(R.id.cellLeftLine).setBackgroundColor(pc.getLLColor());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(rem10, (int) (rem10 / 2), rem10, rem10);
		camparent = (FrameLayout) v.findViewById(R.id.camparent);
		camparent.setLayoutParams(lp);

		camView = ((CamViewHolder) v.findViewById(R.id.camview));
		camView.setViewType(1);
		camView.setCell(this);

		name.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mh));
		name.setPadding(paddingName, 0, rem10, 0);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (h * 1 + 0.5));
		// An empty name removes the name row completely instead of leaving blank space.
		if (pc.name.length() < 1)
			name.setVisibility(View.GONE);
		int sccount = 1;
		if (pc.extra != null && pc.extra.length() > 0) {
			// Pairs without a value after "=" are skipped, so flag keys such as OnlyWifi, noCamera
			// or CSEL also need a non-empty value to take effect.
			String[] cpairs = pc.extra.split(",");
			for (int cpc = 0; cpc < cpairs.length; cpc++) {
				String[] val = cpairs[cpc].split("=");
				if (val.length > 1) {
					String token = val[0];
					int camid = 1;
					boolean hascamid = false;
					// a "CAMnn" prefix selects the camera the setting belongs to
					if (token.startsWith("CAM")) {
						camid = 1;
						// Expects exactly two digits after CAM; a non-numeric pair keeps camera 1,
						// and the key continues after the fifth character, so "CAM02url"
						// configures camera 2 with key url.
						String sCamid = token.substring(3, 5);
						try {
							camid = Integer.valueOf(sCamid).intValue();
						} catch (Exception e) {
						}
						token = token.substring(5);
						hascamid = true;
					}
					// A camera number that getCam does not return is ignored with all its
					// settings.
					CamView selCam = camView.getCam(camid);
					if (selCam != null) {
						// Keys are compared exactly, so url and urlex, or rtspurl and rtspurlex,
						// never match each other; string-valued settings pass through
						// decodeFromHexidecimal first.
						if (token.compareTo("username") == 0)
							selCam.setUsername(decodeFromHexidecimal(val[1]));
						if (token.compareTo("password") == 0)
							selCam.setPassword(decodeFromHexidecimal(val[1]));
						if (token.compareTo("refresh") == 0)
							try {
								selCam.setRefreshTime(Float.valueOf(val[1]));
							} catch (Exception e) {
							}
						if (token.compareTo("urlex") == 0)
							selCam.setURLEx(decodeFromHexidecimal(val[1]));
						if (token.compareTo("url") == 0)
							selCam.setURL(decodeFromHexidecimal(val[1]));
						if (token.compareTo("rtspurlex") == 0)
							selCam.setRTSPURLEx(decodeFromHexidecimal(val[1]));
						if (token.compareTo("rtspurl") == 0)
							selCam.setRTSPURL(decodeFromHexidecimal(val[1]));
						if (token.compareTo("size") == 0) {
							// A size without a CAMnn prefix also sets the holder's own size, which
							// camDoubleTap and resizeCell read.
							if (!hascamid)
								camView.setCsize(val[1]);
							selCam.setCsize(val[1]);
							// Example: controller view width 540 and rem10 20 give cellWidth 500;
							// a 640 by 480 camera then gives height 375, and an unknown size gives
							// height 0.
							int cellWidth = controller.view.getWidth() - (rem10 * 2);
							int newHeight = 0;
							if (selCam.cwidth > 0 && selCam.cheight > 0) {
								newHeight = cellWidth * selCam.cheight / selCam.cwidth;
							}
							ViewGroup.LayoutParams lps = camView.getLayoutParams();
							if (lps == null)
								lps = new FrameLayout.LayoutParams(cellWidth, newHeight);
							lps.width = cellWidth;
							lps.height = newHeight;

							camView.setLayoutParams(lps);
						}
						if (token.compareTo("image-path") == 0)
							selCam.setImagePath(decodeFromHexidecimal(val[1]));
						if (token.compareTo("center-path") == 0)
							selCam.setCenterPath(decodeFromHexidecimal(val[1]));
						if (token.compareTo("pan-path") == 0)
							selCam.setPanPath(decodeFromHexidecimal(val[1]));
						if (token.compareTo("zoom-path") == 0)
							selCam.setZoomPath(decodeFromHexidecimal(val[1]));
						if (token.compareTo("tilt-path") == 0)
							selCam.setTiltPath(decodeFromHexidecimal(val[1]));
						if (token.compareTo("info-path") == 0)
							selCam.setInfoPath(decodeFromHexidecimal(val[1]));

						if (token.compareTo("pan-min") == 0)
							try {
								selCam.setPanMin(Float.valueOf(val[1]));
							} catch (Exception e) {
							}
						if (token.compareTo("pan-max") == 0)
							try {
								selCam.setPanMax(Float.valueOf(val[1]));
							} catch (Exception e) {
							}
						if (token.compareTo("zoom-min") == 0)
							try {
								selCam.setZoomMin(Float.valueOf(val[1]));
							} catch (Exception e) {
							}
						if (token.compareTo("zoom-max") == 0)
							try {
								selCam.setZoomMax(Float.valueOf(val[1]));
							} catch (Exception e) {
							}
						if (token.compareTo("tilt-min") == 0)
							try {
								selCam.setTiltMin(Float.valueOf(val[1]));
							} catch (Exception e) {
							}
						if (token.compareTo("tilt-max") == 0)
							try {
								selCam.setTiltMax(Float.valueOf(val[1]));
							} catch (Exception e) {
							}
						if (token.compareTo("OnlyWifi") == 0)
							selCam.setOnlyOnWifi(true);
						if (token.compareTo("OneImage3G") == 0)
							selCam.setOneImageOn3G(true);

						if (token.compareTo("noWarning") == 0)
							selCam.warningT = false;
						if (token.compareTo("noCamera") == 0)
							selCam.noCamera = true;

						if (token.compareTo("demonr") == 0) {
							try {
								selCam.demonr = Integer.valueOf(val[1]);
							} catch (Exception e) {
							}
						}

						// Switches the holder to view type 4 and calls setCell again after reset,
						// as is also done for SEQ.
						if (token.compareTo("QUAD") == 0) {
							camView.setViewType(4);
							camView.reset();
							camView.setCell(this);
						}
						if (token.compareTo("SCC") == 0) {
							try {
								// SCC must appear before SEQ in the string, because SEQ reads
								// sccount at the point it is parsed; otherwise the count stays 1.
								sccount = Integer.valueOf(val[1]);
							} catch (Exception e) {
							}
						}
						if (token.compareTo("SEQ") == 0) {
							// Sequence time defaults to 3 seconds when the value is not a number.
							float camseqtime = 3.0f;
							try {
								camseqtime = Float.valueOf(val[1]);
							} catch (Exception e) {
							}
							camView.setSequenceTime(camseqtime);
							camView.setSequenceCamCount(sccount);
							camView.setViewType(2);
							camView.reset();
							camView.setCell(this);
						}

						if (token.compareTo("CSEL") == 0) {
							camView.setAllowSelect(true);
						}

					}
				}
			}

		}

		// Does nothing unless the controller reported the page as visible when the cell was built.
		connect();
		// The popup is focusable and fills the screen; its black background is what shows around
		// the fitted camera view.
		win = new PopupWindow(inflater.inflate(R.layout.popup_win, null, false), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
		win.setBackgroundDrawable(colorDrawable);
		win.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss()
			{
				// A dismiss by other means, such as the back key, leaves fullScreen true, so the
				// view is toggled back into the cell.
				if (fullScreen)
					camDoubleTap();
			}
		});

		// take over the camera view that is still shown full screen
		if (pageComponent.myPopupWindow && pageController.camView != null) {
			disconnect();
			this.camView = pageController.camView;
			this.win = pageController.popupWin;
			this.camView.setCell(this);
			fullScreen = true;
		}
		if (pageComponent.makeSipCall)
		{
			// Cleared before callSIP so the call is made only once for this component.
			pageComponent.makeSipCall = false;
			callSIP();
		}
	}

	public void camDoubleTap()
	{
		pageActivity pAct = (pageActivity) context;
		fullScreen = !fullScreen;
		if (fullScreen) {
			if (win != null && camparent != null) {

				// Example: a 1030 by 730 panel gives 1000 by 700 (ratio 1.43); a 640 by 480 camera
				// (1.33) is fitted by height to 933 by 700, while a 1920 by 1080 camera (1.78) is
				// fitted by width to 1000 by 562.
				int width = pAct.findViewById(R.id.panelslayout).getWidth() - 30;
				int height = pAct.findViewById(R.id.panelslayout).getHeight() - 30;
				int oriCheight = height;
				int oriCWidth = width;
				if (((float) (camView.cwidth) / (float) (camView.cheight)) > ((float) width / (float) height)) {
					height = width * camView.cheight / camView.cwidth;
					oriCheight = height;
				} else if (camView.cheight > 0) {
					width = height * camView.cwidth / camView.cheight;
					oriCWidth = width;
				}
				ViewGroup.LayoutParams lps = camView.getLayoutParams();
				if (lps == null)
					lps = new FrameLayout.LayoutParams(oriCWidth, oriCheight);
				lps.width = oriCWidth;
				lps.height = oriCheight;
				((FrameLayout) camView.getParent()).removeView(camView);
				LinearLayout parentLayout = (LinearLayout) win.getContentView().findViewById(R.id.framefullscreenll);
				parentLayout.setVisibility(View.VISIBLE);
				parentLayout.addView(camView, lps);
				win.showAtLocation((View) pAct.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
				// Stored so that a cell built later for the same component adopts this view and
				// window instead of connecting again.
				pageComponent.myPopupWindow = true;
				pageController.camView = camView;
				pageController.popupWin = win;
			}
		} else {
			if (win != null && camparent != null) {
				// The current parent is the popup's LinearLayout in full screen, or a FrameLayout
				// otherwise.
				if (camView.getParent() instanceof FrameLayout) {
					((FrameLayout) camView.getParent()).removeView(camView);
				} else {
					((LinearLayout) camView.getParent()).removeView(camView);
				}
				int cellWidth = pageController.view.getWidth() - (rem10 * 2);
				// Without a known camera width, a 10:6 height-to-width fallback is used: cellWidth
				// 500 gives 833.
				int newHeight = camView.cwidth > 0 ? cellWidth * camView.cheight / camView.cwidth : cellWidth * 10 / 6;
				ViewGroup.LayoutParams lps = camView.getLayoutParams();
				if (lps == null)
					lps = new FrameLayout.LayoutParams(cellWidth, newHeight);
				lps.width = cellWidth;
				lps.height = newHeight;
				camparent.addView(camView, lps);
				// Dismissing fires the dismiss listener, but fullScreen is already false here, so
				// it does not toggle again.
				win.dismiss();
				pageComponent.myPopupWindow = false;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void orientationChanged()
	{
	}

	@Override
	public void resizeCell()
	{
		// Same sizing as in the constructor, except for the 10:6 fallback height when the camera
		// width is unknown.
		int cellWidth = pageController.view.getWidth() - (rem10 * 2);
		int newHeight = cellWidth * 10 / 6;
		if (camView.cwidth > 0) {
			newHeight = cellWidth * camView.cheight / camView.cwidth;
		}
		ViewGroup.LayoutParams lps = camView.getLayoutParams();
		if (lps == null)
			lps = new FrameLayout.LayoutParams(cellWidth, newHeight);
		lps.width = cellWidth;
		lps.height = newHeight;

		camView.setLayoutParams(lps);
	}

	@Override
	public void willHide()
	{
		// Leaves full screen first so the view is back in the cell before the stream is
		// disconnected.
		if (fullScreen) {
			camDoubleTap();
		}
		disconnect();
		camView.willHide();
	}

	void connect()
	{
		if (!isVisible)
			return;
		camView.getPTZInfo();
		camView.connect();
	}

	@Override
	public void didShow()
	{
		// Marks the cell visible before connecting, so a cell built while hidden connects here for
		// the first time.
		isVisible = true;
		connect();
	}

	@Override
	public void setActive(boolean active)
	{
		// Activation still respects isVisible through connect, while deactivation always
		// disconnects.
		if (active)
			connect();
		else
			disconnect();
	}

	void disconnect()
	{
		camView.disConnect();
	}

	public void setListViewScrollEnabled(boolean scrollEnabled)
	{
		if (pageController != null) {
			// While scrolling is disabled, the list is locked and pull-to-refresh is turned off;
			// enabling restores both.
			if (pageController.listView != null)
				pageController.listView.lockList = !scrollEnabled;
			pageController.setRefreshEnabled(scrollEnabled);
		}
	}
}
