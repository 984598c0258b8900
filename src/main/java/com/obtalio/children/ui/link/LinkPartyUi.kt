package com.obtalio.children.ui.link

/** One request row. */
data class LinkPartyUi(val id: String, val name: String?, val email: String?)
