package com.quavadex.pictureproj.activity;

/**
 * A home menu item's page: like a section's 更多, its name over that module's expressions, with
 * refresh and paging, from the extras "title" and "moduleId".
 */
public class MenuDetailActivity extends CheckMoreActivity {
}
