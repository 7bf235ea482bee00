/*
 * An ArrayList of Link items with no behaviour of its own.
 */
package mobi.caltetra.radiocore.models;

import java.util.ArrayList;
import java.util.List;

public class Section extends ArrayList<Link> implements List<Link>{}
