/*
 * Runs one of many small UI jobs, chosen by the constructor overload that built it. Each
 * constructor stores its argument as target and fixes a kind number, and run switches on kind and
 * casts target back to the matching type, so each case relies on its constructor having set that
 * kind. Kind 16, and any kind without a case, falls to the default branch, which treats target as
 * a MapRefreshTask. The jobs include cell tap handling, login feedback, resuming a saved track,
 * map redraws and moves, tile selection totals and closing dialogs.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import dialog.DialogBuilder;
import task.ResultCallback;
import task.TaskCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Generic Runnable dispatcher for various callback types.
 */
class DispatchRunnable implements Runnable {

	/**
	 * Fixed by the constructor: 0 to 15 have their own cases, and 16 is handled by the default
	 * branch.
	 */
	public final int kind;
	final Object target;

	public DispatchRunnable(sTracksLayout.LocationFixTask target) {

		kind = 13;
		this.target = target;
	}

	public DispatchRunnable(ActivityHolder target) {

		kind = 0;
		this.target = target;
	}

	public DispatchRunnable(CellTouchListener target) {

		kind = 2;
		this.target = target;
	}

	public DispatchRunnable(ActivityHolder target, ResultCallback callback) {

		kind = 7;
		this.target = target;
	}

	public DispatchRunnable(ActivityHolder target, final TaskCallback callback) {

		kind = 1;
		this.target = target;
	}

	public DispatchRunnable(LoginTask target) {

		kind = 3;
		this.target = target;
	}

	/**
	 * Kind 12 wraps the kind-13 runnable and reaches its LocationFixTask through the inner
	 * runnable's target field.
	 */
	public DispatchRunnable(DispatchRunnable target) {

		kind = 12;
		this.target = target;
	}

	public DispatchRunnable(ResumeTrackTask target) {

		kind = 4;
		this.target = target;
	}

	public DispatchRunnable(ScreenRefreshTask target) {

		kind = 5;
		this.target = target;
	}

	public DispatchRunnable(AnimationClearTask target) {

		kind = 6;
		this.target = target;
	}

	public DispatchRunnable(TrackRedrawTask target) {

		kind = 15;
		this.target = target;
	}

	public DispatchRunnable(DelayedUiTask target) {

		kind = 8;
		this.target = target;
	}

	public DispatchRunnable(TileCheckTask target) {

		kind = 9;
		this.target = target;
	}

	public DispatchRunnable(RedrawTask target) {

		kind = 11;
		this.target = target;
	}

	public DispatchRunnable(LocationUpdateTask target) {

		kind = 14;
		this.target = target;
	}

	public DispatchRunnable(MapRefreshTask target) {

		kind = 16;
		this.target = target;
	}

	public DispatchRunnable(TileSelectionTask target) {
		kind = 10;
		this.target = target;
	}

	@Override
	public void run() {

		switch (kind) {

			// Cases 0 and 1 end a long press. They clear longPressed on the cell listener held by
			// the owner and pass null to updateCell for that cell's row and column.
			case 0: {
				CellTouchListener cell = ((ListHolder) ((ActivityHolder) target).owner).cellListener;
				cell.longPressed = false;
				cell.root.updateCell(cell.row, null, cell.col);
				break;
			}
			case 1: {
				CellTouchListener cell = ((ItemHolder) ((ActivityHolder) target).owner).cellListener;
				cell.longPressed = false;
				cell.root.updateCell(cell.row, null, cell.col);
				break;
			}
			case 2: {
				// Only a lone tap reaches this check with a count of 1. After a double tap the
				// count is 2, and this only resets it.
				if (((CellTouchListener) target).clickCount == 1) {
					boolean locked = ((CellTouchListener) target).root.screenLocked;
					if (!locked) ((CellTouchListener) target).root.performAction(6);
				}
				((CellTouchListener) target).clickCount = 0;
				break;
			}
			case 3: {
				String msg = "'" + ((LoginTask) target).owner.outer.userName + "'  logged in.";
				((LoginTask) target).owner.outer.showMessage(msg);
				((LoginTask) target).owner.outer.refresh();
				((LoginTask) target).dialog.dismiss();
				break;
			}
			case 4: {

				((ResumeTrackTask) target).outer.logSystemInfo();
				((ResumeTrackTask) target).outer.initLayout();

				// If a GPS file exists, the track is resumed from it; otherwise any leftover track
				// file is deleted. The service command after this block runs in both cases.
				if (((ResumeTrackTask) target).outer.gpsFile.exists()) {

					sTracksActivity outer = ((ResumeTrackTask) target).outer;
					File gps_file = outer.gpsFile;
					File track_file = outer.trackFile;

					outer.log("track_load_gps");
					outer.log("gps_file : "+ gps_file.getPath());
					outer.log("resume = true");

					// read GPS-data from file

					String trk_name = null, gps_status = "";

					try {

						// The first line is the track name and the second is the GPS status. An
						// IOException is only logged, so values not yet read keep their defaults,
						// and a null trk_name stops the load.
						BufferedReader reader = new BufferedReader(new FileReader(gps_file));
						trk_name = reader.readLine();
						gps_status = reader.readLine();

						reader.close();

					} catch (IOException e) {
						outer.log("exception: "+ e.toString());
					}

					// gps_status keeps its initial empty string when reading fails and is null
					// for an empty file; both count as GPS enabled.
					if ("gps:disabled".equals(gps_status)) {
						outer.gpsDisabled = 1;
					} else {
						outer.gpsDisabled = 0;
					}

					if (trk_name == null) {
						outer.log("trk_name = null");

					} else {
						// start track-loading task

						outer.resumeTrack = true;
						outer.pendingTrack = null;

						// The bar counts whole blocks of 1024 bytes of the GPS file, so a
						// 51200-byte file gives a maximum of 50.
						int progress_max = (int) (gps_file.length() / 1024);

						DialogBuilder builder = new DialogBuilder(outer);
						View layoutView = builder.setLayout(R.layout.dialog_progress);

						TextView progressText = (TextView) layoutView.findViewById(R.id.progress_text);
						ProgressBar progressBar = (ProgressBar) layoutView.findViewById(R.id.progress_bar);
						TextView progressValue = (TextView) layoutView.findViewById(R.id.progress_value);

						builder.setTitle(outer.loadingTitle);
						progressText.setText(trk_name);
						progressBar.setMax(progress_max);
						progressBar.setProgress(0);
						progressValue.setText("00:00 h          0 m");
						builder.show();

						// The loader gets the dialog's progress bar, value label and builder, and
						// it is started only after the progress dialog has been shown.
						new TrackLoadTask(outer, track_file, trk_name,
								true, gps_file,
								progressBar, progressValue, progress_max, builder).start();
					}
				}
				else if (((ResumeTrackTask) target).outer.trackFile.exists()) {

					((ResumeTrackTask) target).outer.trackFile.delete();
				}

				((ResumeTrackTask) target).outer.sendServiceCommand("ant_update", "", null);
				break;
			}
			case 5: {

				((ScreenRefreshTask) target).outer.logSystemInfo();
				break;
			}
			case 6: {

				((AnimationClearTask) target).outer.animatedView.clearAnimation();
				break;
			}
			case 7: {

				// View mode 0 rebuilds the whole layout. In any other mode, page 0 is shown again
				// and any other page is updated through the pager.
				sTracksActivity outer = ((ModeSwitchTask) ((ActivityHolder) target).owner).outer;
				if (outer.viewMode == 0) {

					outer.initLayout();

				}
				else {

					if (outer.currentPage == 0) {

						outer.showCurrentPage();

					} else {

						outer.pager.update();
					}
				}

				break;
			}
			case 8: {

				((DelayedUiTask) target).dialog.dismiss();
				break;
			}
			case 9: {
				long total_tiles = 0;

				// Indices 0 to 18 are read, so boxes and tileSizes need at least 19 entries, and
				// null boxes are skipped. For example, checked boxes with sizes 4 and 16 give
				// "Selected Tiles:  20".
				for (int i = 0; i <= 18; i++) {
					if (((TileCheckTask) target).task.boxes[i] != null) {
						if (((TileCheckTask) target).task.boxes[i].isChecked()) {
							total_tiles += ((TileCheckTask) target).task.tileSizes[i];
						}
					}
				}

				((TileCheckTask) target).task.summary.setText(String.format("Selected Tiles:  %d", total_tiles));

				break;
			}
			case 10: {

				((TileSelectionTask) target).dialog.dismiss();
				((TileSelectionTask) target).builder.show();
				break;
			}
			case 11: {

				((RedrawTask) target).owner.outer.redrawMap();
				break;
			}
			case 12: {

				((sTracksLayout.LocationFixTask)((DispatchRunnable)target).target).outer.locateProgress.setVisibility(View.GONE);
				break;
			}
			case 13: {

				Location loc;
				// The current location is preferred and the last known one is the fallback. With
				// neither, nothing happens.
				loc = ((sTracksLayout.LocationFixTask) target).outer.currentLocation;
				if (loc == null) {
					loc = ((sTracksLayout.LocationFixTask) target).outer.lastKnownLocation;
				}
				// The progress indicator is shown before the map animation. It is hidden by a
				// kind-12 wrapper of this runnable, registered as the animation's finish action.
				if (loc != null) {
					((sTracksLayout.LocationFixTask) target).outer.locateProgress.setVisibility(View.VISIBLE);
					((sTracksLayout.LocationFixTask) target).outer.mapView.setAnimFinish(new DispatchRunnable(this));
					((sTracksLayout.LocationFixTask) target).outer.mapView.animateTo(loc, -1, 0);
				}

				break;
			}
			case 14: {

				// Converts the stored screen pixel to a map location and animates there one zoom
				// level closer.
				Location loc_s = ((LocationUpdateTask) target).owner.outer.mapView.fromPixels(((LocationUpdateTask) target).x,
						((LocationUpdateTask) target).y);

				int zoom = ((LocationUpdateTask) target).owner.outer.mapView.getZoomLevel();

				((LocationUpdateTask) target).owner.outer.mapView.animateTo(loc_s, zoom + 1);

				break;
			}
			case 15: {

				((TrackRedrawTask) target).outer.mapOverlay.redraw();
				break;
			}
			default: {

				((MapRefreshTask) target).root.mapView.setRotation(0.0f);

				((MapRefreshTask) target).root.mapOverlay.reset();
				((MapRefreshTask) target).root.mapOverlay.redraw();
				((MapRefreshTask) target).root.mapOverlay.updateMarkers();
				((MapRefreshTask) target).root.mapView.postInvalidate();

				if (((MapRefreshTask) target).root.timeOffset < 0) {
					((MapRefreshTask) target).root.timeOffset = 0;
				}
				((MapRefreshTask) target).root.refresh();

				// The one-second pause blocks whichever thread runs this runnable, and the dialog
				// is closed only after it.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// do nothing
				}
				((MapRefreshTask) target).dialog.dismiss();

				break;
			}
		}
	}
}
