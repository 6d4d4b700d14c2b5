package com.lanveria.download;

public class ResumableDownloadManager
{
    private static ResumableDownloadManager instance;

    public static ResumableDownloadManager getInstance()
    {
        if (instance == null)
            instance = new ResumableDownloadManager();
        return instance;
    }

    public void launchNewDownloadTask(String url, DownloadEventListener listener)
    {
    }

    public void pauseDownloadTask(String url)
    {
    }

    public void resumeDownloadTask(String url, DownloadEventListener listener)
    {
    }

    public int queryDownloadStatus(String url)
    {
        return 0;
    }

    public int queryDownloadProgress(String url)
    {
        return 0;
    }

    public boolean deleteDownloadTask(String url)
    {
        return false;
    }

    public String getDownloadDir()
    {
        return null;
    }

    public static class DownloadEventListener
    {
        public void onAdd(DownloadTask item)
        {
        }

        public void onComplete(DownloadTask item)
        {
        }

        public void onStart(String url)
        {
        }

        public void onProgressUpdate(String url, int progress)
        {
        }

        public void onPause(String url)
        {
        }

        public void onFinish(String url, String fileName)
        {
        }

        public void onError(String url, int errorCode)
        {
        }
    }
}
