package seltanex.header

/** The presenter a web-traffic header view is given. */
interface SeltaNexHeaderContract
