/**
 * Background thread that loads data for a stage.
 */
final class Loader extends Thread {

    /**
     * Instantiates a new loader.
     * 
     * @param action
     *            the action to perform
     * @param param
     *            the parameter passed to the stage handler
     */
    protected Loader(int action, int param) {
        progress = 0;
        this.action = action;
        this.param = param;
        // result stays -1 unless handleStage returns another value, and returns to -1 after any
        // Throwable.
        result = -1;
    }

    /**
     * Performs the loading; any failure resets the result to -1.
     */
    public final void run() {
        try {
            switch (action) {
                case 0:
                    MathUtil.loadData("/gt");
                    MathUtil.loadData("/c");
                    MathUtil.loadData("/f");
                    HG.running = true;
                    MathUtil.initAudio();
                    ListMenu.initMoreGames();
                    break;
            }
            // handleStage runs for every action, after the one-time data load of action 0.
            int stageResult = HG.handleStage(action, param);
            if (stageResult != -1) result = stageResult;
            MathUtil.setLoading(true);
            MathUtil.finishLoad();
            ListMenu.loadResource();
            switch (action) {
                case 2:
                    // Action 2 also runs stage 3, then falls through so progress still reaches
                    // 100.
                    HG.handleStage(3, param);
                    // fall through

                default:

                    // progress is set before the pause and collection, so a reader can see 100
                    // while run is still finishing. After a Throwable it never reaches 100.
                    progress = 100;
                    HG.sleep(200L);
                    System.gc();
                    return;
            }
        } catch (Throwable throwable) {
            // Catching Throwable also covers Errors such as OutOfMemoryError.
            result = -1;
        }
    }

    /** The action, its parameter and the stage result (-1 if none). */
    protected int action, param, result;
    
    /** The progress, 100 when done. */
    protected int progress;
}
