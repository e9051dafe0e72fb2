package ch.ntb.fenravia.explore.ui;

/**
 * Website screen for the Titlis shop pages (kFenraviaShowTitlisWebsiteURLCommand). The home screen
 * sets the shop URL with AppContext.setWebsiteURL before starting it, so it shows that URL the same
 * way as WebsiteActivity.
 */
public class TitlisWebsiteActivity extends WebsiteActivity {

}
