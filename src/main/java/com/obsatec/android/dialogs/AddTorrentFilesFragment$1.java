/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obsatec.android.dialogs;

class AddTorrentFilesFragment$1
{
}
