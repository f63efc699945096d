/*
 * Shows live statistics for one torrent in a fragment: upload and download speed, save path,
 * percent done, time left, sizes, and peer and seed counts. The torrent is looked up by the name
 * passed in the arguments bundle, and the ten text views are bound once in onViewCreated. A
 * runnable on the fragment's own handler then rewrites them from the shared container object every
 * second. The loop starts only when the container is found and is cancelled in onDestroy.
 */
package com.obsatec.android.dialogs.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsatec.android.service.BrimevoDownloadService;
import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.obsatec.android.utils.TorrentUtils;

import org.chromium.chrome.R;

public class TorrentInfoDetailsDialogFragment extends Fragment {

    /**
     * The name goes into the arguments bundle under the same key that onViewCreated reads, so it
     * is still there when the system recreates the fragment.
     */
    public static Fragment newInstance(String torrentContainerName) {
        TorrentInfoDetailsDialogFragment fragment = new TorrentInfoDetailsDialogFragment();
        Bundle args = new Bundle();

        args.putString("torrentContainer", torrentContainerName);
        fragment.setArguments(args);

        return fragment;
    }

    Handler handler;
    TextView upSpeedView;
    TextView downSpeedView;
    TextView pathView;
    TextView percentView;
    TextView timeLeftView;
    TextView totalSizeView;
    TextView loadedView;
    TextView uploadedView;
    TextView peersCountView;
    TextView seedsCountView;
    /**
     * Found by name in onViewCreated. Each tick reads its current fields, so the views follow any
     * changes made to this shared object elsewhere.
     */
    MediaGetTorrentContainer container;

    {
        // The handler is created in the instance initializer, which runs at construction before
        // any lifecycle call. It is therefore bound to the looper of the thread that builds the
        // fragment.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_torrent_info_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String containerName = getArguments().getString("torrentContainer");
        container = BrimevoDownloadService.findContainerByName(containerName);

        upSpeedView =  (TextView) view.findViewById(R.id.tcInfoUp);
        downSpeedView =  (TextView) view.findViewById(R.id.tcInfoDl);
        pathView = (TextView) view.findViewById(R.id.tcInfoPath);
        percentView = (TextView) view.findViewById(R.id.tcInfoPercCompl);
        timeLeftView = (TextView) view.findViewById(R.id.tcInfoTimeLeft);
        totalSizeView = (TextView) view.findViewById(R.id.tcInfoTotalSize);
        loadedView = (TextView) view.findViewById(R.id.tcInfoLoaded);
        uploadedView = (TextView) view.findViewById(R.id.tcInfoUpLoaded);
        peersCountView = (TextView) view.findViewById(R.id.tcPeersCount);
        seedsCountView = (TextView) view.findViewById(R.id.tcSeedsCount);

        // The first refresh runs after one second. Until then, or for good when the container is
        // gone, the views show the layout's own text.
        if (container != null) {
            handler.postDelayed(updateRunnable, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the loop that reposts itself. Without this, the runnable
        // would keep scheduling itself and keep referencing the fragment after it is gone.
        handler.removeCallbacks(updateRunnable);
    }

    private Runnable updateRunnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            upSpeedView.setText(TorrentUtils.formatSize(getActivity(), container.uploadSpeed) + getText(R.string.torrent_list_per_second));
            downSpeedView.setText(TorrentUtils.formatSize(getActivity(), container.downloadSpeed) + getText(R.string.torrent_list_per_second));

            pathView.setText(container.path);
            // Float division comes before scaling. For example, downloaded 250 of totalSize 1000
            // gives 0.25 × 100 = 25, shown as "25%". The int cast drops any fraction, so 999 of
            // 1000 shows "99%".
            percentView.setText(((int) ((float) container.downloaded / container.totalSize * 100.0)) + "%");

            // The remaining bytes and the current download speed are passed to formatDuration,
            // which turns them into the time-left text.
            long leftBytes= container.totalSize - container.downloaded;
            timeLeftView.setText(TorrentUtils.formatDuration(leftBytes, container.downloadSpeed));

            totalSizeView.setText(TorrentUtils.formatSize(getActivity(), container.totalSize));
            loadedView.setText(TorrentUtils.formatSize(getActivity(), container.downloaded));
            uploadedView.setText(TorrentUtils.formatSize(getActivity(), container.uploadedBytes));

            peersCountView.setText(Integer.toString((int)container.peersCount));
            seedsCountView.setText(Integer.toString((int)container.seedsCount));

            // Reposting itself makes the refresh repeat every 1000 ms until onDestroy removes the
            // callback.
            handler.postDelayed(this, 1000);
        }
    };
}
