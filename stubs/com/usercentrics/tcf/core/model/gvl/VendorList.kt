/* Stand-in for the Usercentrics SDK's VendorList (com.usercentrics.tcf.core.model.gvl): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.tcf.core.model.gvl

class VendorList
