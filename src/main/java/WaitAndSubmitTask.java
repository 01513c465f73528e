final class WaitAndSubmitTask implements Runnable
{
    private PageLoadThread owner;

    WaitAndSubmitTask(PageLoadThread owner)
  {
      this.owner = owner;
  }
  // Waits for the page timer (value in tenths of a second), then loads its target.
  public final void run() {
    // Timer value is in tenths of a second: "30" waits 3000 ms; a non-numeric value throws
    // NumberFormatException and nothing loads.
    long duration = Integer.parseInt(this.owner.browser.timer.value) * 100;
    long start = System.currentTimeMillis();
    while (true)
    {
      if (System.currentTimeMillis() - start >= duration)
      {
        // Timer URL is resolved against the current page URL, so relative targets work.
        String result = NetUtils.resolveUrl(this.owner.browser.currentUrl, this.owner.browser.timer.target);
        this.owner.browser.load(result);
        return;
      }
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
