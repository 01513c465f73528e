final class WaitAndScrollTask implements Runnable
{
    private PageLoadThread owner;

    WaitAndScrollTask(PageLoadThread owner)
  {
      this.owner = owner;
  }
  // Waits for the page timer (value in tenths of a second), then fires the page event.
  public final void run() {
    // "50" waits 5000 ms; since the loop polls every 100 ms, the event can fire up to about 100 ms
    // late.
    long duration = Integer.parseInt(this.owner.browser.timer.value) * 100;
    long start = System.currentTimeMillis();
    while (true)
    {
      if (System.currentTimeMillis() - start >= duration)
      {
        this.owner.browser.currentEvent.handleKey(-5);
        return;
      }
      try
      {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
