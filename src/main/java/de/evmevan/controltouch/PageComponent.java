/*
 * Models one node of a tree of page elements (pages, sections, hidden-page containers and cells
 * such as switches or dimmers) whose behaviour is chosen by the type string and configured by a
 * comma-separated key=value extra string. Custom readObject and writeObject add the string value,
 * iex and rawextra after the default fields. readChilderen and writeChilderen walk the tree so
 * that a page already reachable from the activity's saveBase is stored only as its id. After
 * loading, setLocalExtras rebuilds the transient style fields and updateContext reattaches the
 * activity and reloads current values from SharedPreferences. updateValue requests values for the
 * component's groups from iKNX, and setValue stores the answers through setters that also persist
 * them.
 */
package de.evmevan.controltouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.ImageView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * NewApi lint is silenced for the whole class; the one newer call in view, setBackground, sits
 * behind a runtime SDK check in setBackgroundImage.
 */
@SuppressLint("NewApi")
public class PageComponent implements Serializable {

    /**
     * Streams written under another serialVersionUID fail to load with InvalidClassException, so
     * changing this orphans saved trees.
     */
    private static final long serialVersionUID = 3L;

    /**
     * Only name, type, value, extra, sendgroup, statusgroup and the six current values go through
     * default serialization; everything marked transient is rebuilt after loading.
     */
    public String name;
    /**
     * Selects behaviour in almost every method through type.equals or compareTo, so it has to be
     * non-null whenever those methods run.
     */
    public String type;
    /**
     * For pages this holds the numeric page id that findPage and writeChilderen parse with
     * Integer.valueOf.
     */
    public String value;
    /**
     * Comma-separated key=value pairs, parsed by setLocalExtras, getExtraValue and updateValue,
     * for example "llColorR=255,PIN=1234".
     */
    public String extra;
    public String sendgroup;
    /**
     * Used as the middle part of every SharedPreferences key for the current values, and as the
     * "navpage" marker on pages.
     */
    public String statusgroup;
    /**
     * The six current values are kept in two places: default serialization and SharedPreferences
     * keys ending in I1 to I3 and F1 to F3.
     */
    private int _currentIValue;
    private int _currentIValue2;
    private int _currentIValue3;
    private float _currentFValue;
    private float _currentFValue2;
    private float _currentFValue3;
    /**
     * Holds the real third int while writeObject puts the marker into _currentIValue3, and holds
     * the value read back in readObject.
     */
    private transient int _currentIValue3temp;
    /**
     * Transient, but writeObject writes it by hand after the default fields, so it still survives
     * a save.
     */
    private transient String _currentSValue;
    /**
     * Also written by hand in writeObject; getExtraValue reads it instead of extra when
     * useRawExtra is true.
     */
    public transient String rawextra;
    public transient boolean PINreq;
    public transient String PIN;
    public transient boolean isNavPage;

    public transient int iex = 0;

	/**
	 * Transient, so a deserialized node starts with null here; the tree is rebuilt by
	 * readChilderen, and addChildComponent and updateContext create the list on demand.
	 */
	public transient ArrayList<PageComponent> childeren = null;

    /**
     * Visited flag for tree walks: readChilderen and writeChilderen set it, findPage only passes
     * through tagged pages, and updateContext skips tagged children; tagAll and unTagAll reset it.
     */
    public transient boolean Stag=false;

    public transient boolean myPopupWindow=false;
    public transient boolean makeSipCall=false;

    public transient boolean openstate;

    /**
     * 0 by default, 1 for "indicolor=white" and 2 for "indicolor=black" in a page's extra.
     */
    public transient int indicolor=0;

    public transient boolean labelToTop=false;

    /**
     * For sonos, jsonV1 staying at the empty literal means no answer has arrived yet, which makes
     * updateValue send the sonosext- request; later answers go to jsonV2.
     */
    public transient String jsonV1="";
    public transient String jsonV2="";
    public transient boolean bfound=false;

    public transient boolean extB1;
    public transient boolean extB2;
    public transient boolean extB3;
    public transient boolean extB4;
    public transient int extI1;
    public transient int extI2;

    /**
     * -1 means no background image; setLocalExtras sets it only for pages, and setBackgroundImage
     * reads it together with the display type 1 to 5.
     */
    public transient int bgImageID;
    public transient int bgImageDisplayType;

    /**
     * Each colour is kept as four shorts in the 0 to 255 range, packed into an int by the getters
     * through Color.argb; only pages get defaults and overrides in setLocalExtras.
     */
    public transient short bgColorR;
    public transient short bgColorG;
    public transient short bgColorB;
    public transient short bgColorA;

    public transient short bgColor2R;
    public transient short bgColor2G;
    public transient short bgColor2B;
    public transient short bgColor2A;

    public transient short fgColorR;
    public transient short fgColorG;
    public transient short fgColorB;
    public transient short fgColorA;

    public transient short fgColor2R;
    public transient short fgColor2G;
    public transient short fgColor2B;
    public transient short fgColor2A;

    public transient short spColorR;
    public transient short spColorG;
    public transient short spColorB;
    public transient short spColorA;

    public transient short bgBarColorR;
    public transient short bgBarColorG;
    public transient short bgBarColorB;
    public transient short bgBarColorA;
    public transient short fgBarColorR;
    public transient short fgBarColorG;
    public transient short fgBarColorB;
    public transient short fgBarColorA;

    /**
     * Set only when an llColorR key is present; the G, B and A keys alone fill their channels but
     * leave getLLColor on the styler default.
     */
    public transient boolean llColorSet;
    public transient short llColorR;
    public transient short llColorG;
    public transient short llColorB;
    public transient short llColorA;

    public transient String statusString1json="";
    public transient String statusString2json="";

    /**
     * These three are transient and stay null after deserialization until updateContext runs; the
     * setters, updateValue and getLLColor dereference pageAct or settings.
     */
    private transient pageActivity pageAct;
    private transient SharedPreferences settings;
    private transient Context context;

    /**
     * Reads the default fields, then reads the trailing values that match the marker in
     * _currentIValue3, recomputes isNavPage and jsonV1 and reparses extra. Deserialization runs no
     * constructor and no field initializers, so the other transient fields start at false, 0 or
     * null.
     */
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        //always perform the default de-serialization first
        aInputStream.defaultReadObject();

        // a marker in _currentIValue3 tells which extra values follow in the stream
        if (this._currentIValue3==-446289){
            // With this marker the trailing data must be read as int, String, int, String, which
            // is exactly the order writeObject writes it; any change to one side must be mirrored
            // in the other.
            _currentIValue3temp=aInputStream.readInt();
            _currentSValue=(String) aInputStream.readObject();
            // Replaces the marker with the real value, so the marker never stays visible through
            // getCurrentIValue3.
            _currentIValue3=_currentIValue3temp;
            iex=aInputStream.readInt();
            rawextra=(String) aInputStream.readObject();
        }else if (this._currentIValue3==-446287){
            // This layout carries no iex or rawextra, so they keep the JVM defaults of 0 and null;
            // getExtraValue with useRawExtra then returns "" because it checks for null.
            _currentIValue3temp=aInputStream.readInt();
            _currentSValue=(String) aInputStream.readObject();
            _currentIValue3=_currentIValue3temp;
        }else{
            // Without a marker, the deserialized _currentIValue3 is taken as the real value and
            // the string value becomes "" rather than null.
            _currentSValue="";
        }

        // Only a page whose statusgroup is exactly "navpage" becomes a nav page; setLocalExtras
        // repeats the same test for pages right afterwards.
        isNavPage=false;

        if (statusgroup!=null){
            if (statusgroup.equals("navpage")){
                if (type.equals("page")){
                    isNavPage=true;
                }
            }
        }

        // Resetting to the empty literal makes the next updateValue on a sonos component send the
        // sonosext- request again, as for a new component.
        jsonV1="";

        // Style, label and PIN fields are transient, so they are rebuilt here from the serialized
        // extra string; a non-numeric colour value makes parseInt throw and the whole read fails.
        setLocalExtras();

    }
    /**
     * Saves the real third int and puts the -446289 marker in its place, so the default field data
     * signals that four extra values follow. The field is restored once the extra values are
     * written, so the live object shows no change after a successful save.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {

        _currentIValue3temp=_currentIValue3;
        _currentIValue3=-446289;

        //perform the default serialization for all non-transient, non-static fields
        aOutputStream.defaultWriteObject();

        // Order int, String, int, String must match the first branch of readObject.
        aOutputStream.writeInt(_currentIValue3temp);
        aOutputStream.writeObject(_currentSValue);

        aOutputStream.writeInt(iex);
        aOutputStream.writeObject(rawextra);

        _currentIValue3=_currentIValue3temp;
    }

    /**
     * The context must be a pageActivity, or the cast throws ClassCastException; name, value,
     * extra and statusgroup stay null, and setLocalExtras is not called, so labelToTop and the
     * colours stay at their initial values.
     */
    public PageComponent(Context context) {
        this.context=context;
        this.pageAct=(pageActivity) context;
        type="";
        // The preferences object is taken from the activity, so it must be ready before any
        // component is built.
        this.settings=this.pageAct.preferences;
        this._currentIValue=0;
        this._currentIValue2=0;
        this._currentIValue3=0;
        this._currentFValue=0;
        this._currentFValue2=0;
        this._currentFValue3=0;
        this._currentIValue3temp=0;
        this._currentSValue="";
        this.isNavPage=false;
        this.rawextra="";
        this.iex=0;
        // Unlike a deserialized node, a constructed one always starts with an empty, non-null
        // child list.
        this.childeren=new ArrayList<PageComponent>();
    }

    /**
     * Same set-up as the one-argument constructor, except that type is taken from the caller
     * instead of being "".
     */
    public PageComponent(Context context, String type) {
        this.context=context;
        this.pageAct=(pageActivity) context;
        this.type=type;
        this.settings=this.pageAct.preferences;
        this._currentIValue=0;
        this._currentIValue2=0;
        this._currentIValue3=0;
        this._currentFValue=0;
        this._currentFValue2=0;
        this._currentFValue3=0;
        this._currentIValue3temp=0;
        this._currentSValue="";
        this.isNavPage=false;
        this.rawextra="";
        this.iex=0;
        this.childeren=new ArrayList<PageComponent>();
    }

    /**
     * Creates the list on demand because deserialized nodes start with null; the same child can be
     * added more than once.
     */
    public void addChildComponent(PageComponent child) {
        if (childeren == null) childeren = new ArrayList<PageComponent>();
        childeren.add(child);
    }

    /**
     * Tags this node and its descendants down to maxCallDepth levels. tagAll(0,2) tags this node
     * (depth 0), its children (1) and grandchildren (2), and stops there because 2<2 is false.
     */
    public void tagAll(int actCallDepth,int maxCallDepth){
        Stag=true;
        if (actCallDepth<maxCallDepth && childeren!=null){
            for (int N=0;N<childeren.size();N++){
                childeren.get(N).tagAll(actCallDepth+1, maxCallDepth);
            }
        }
    }

    /**
     * Mirror of tagAll that clears the flag; updateContext only descends into untagged children,
     * so the tree must be cleared this way first.
     */
    public void unTagAll(int actCallDepth,int maxCallDepth){
        Stag=false;
        if (actCallDepth<maxCallDepth && childeren!=null){
            for (int N=0;N<childeren.size();N++){
                childeren.get(N).unTagAll(actCallDepth+1, maxCallDepth);
            }
        }
    }


    /**
     * Returns the path from this page down to the page whose value equals pagebaseUID, or null if
     * there is none. It only descends through the first child (the section expected there) and
     * that child's children, and only through tagged pages. Root "1" → section → page "7":
     * findPage(7,0,8) on the root recurses into page 7 with depth 1, which returns [page7], and
     * the root prepends itself to give [root, page7]; the section is not part of the path.
     */
    public ArrayList<PageComponent> findPage(int pagebaseUID, int currentCallDepth, int maxCallDepth){
        if (type.equals("page")){
            if (Stag){
                // A non-null value that is not numeric makes Integer.valueOf throw
                // NumberFormatException out of the search.
                if (value!=null && Integer.valueOf(value).intValue()==pagebaseUID){
                    ArrayList<PageComponent> respage=new ArrayList<PageComponent>();
                    respage.add(this);
                    return respage;
                }
                if (currentCallDepth<maxCallDepth){
                    if (childeren!=null){
                        if (childeren.size()>0){
                            PageComponent childAtN=childeren.get(0);
                            if (childAtN.childeren!=null){
                                for (int n=0;n<childAtN.childeren.size();n++){
                                    ArrayList<PageComponent> respage=childAtN.childeren.get(n).findPage(pagebaseUID, currentCallDepth+1, maxCallDepth);
                                    if (respage!=null){
                                        // Prepending on the way back up builds the path root
                                        // first, so the caller takes the last element as the page
                                        // it was looking for.
                                        respage.add(0,this);
                                        return respage;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

	/**
	 * Reads back the layout written by writeChilderen: a count, then for each child an Integer
	 * marker, followed either by nothing (when the id resolves through saveBase) or by the full
	 * component and, for page, hiddenpages and section types, its own children block. Reader and
	 * writer must resolve the same ids against saveBase at the same point, or the stream falls out
	 * of step.
	 */
	public void readChilderen(ObjectInputStream oi, pageActivity act) throws IOException, ClassNotFoundException {

        // Tagging this node before its children are read lets findPage, which only passes tagged
        // pages, reach the pages loaded so far.
        Stag=true;

        // The count is read as a boxed Integer, which matches the Integer object written by
        // writeChilderen.
        Integer ncd=(Integer) oi.readObject();
        if (childeren==null) childeren=new ArrayList<PageComponent>();
        for (int n=0;n<ncd.intValue();n++){
            Integer pageId=(Integer) oi.readObject();
            ArrayList<PageComponent> npage = null;
            if (pageId.intValue()>-1){
                // Searches are limited to depth 8, the same limit writeChilderen uses, so both
                // sides make the same decision.
                npage= act.saveBase.findPage(pageId.intValue(), 0, 8);
                if (npage==null){
                    npage= act.saveBase.findHiddenPage(pageId.intValue(), 0, 8);
                }
            }
            // The last entry of the path is the page itself, so the already loaded instance is
            // reused and the tree shares that object in two places.
            if (npage!=null){
                ((ArrayList<PageComponent>) childeren).add(npage.get(npage.size()-1));
            }else{
                // Markers -1, -2 and -3, and ids that do not resolve, are followed by a full
                // object, whose readObject has already run setLocalExtras.
                PageComponent pctemp= (PageComponent) oi.readObject();
                if (pctemp!=null){
                    pctemp.Stag=true;
                    childeren.add(pctemp);
                    if (pctemp.type!=null){
                        // Only these three types carry a children block in the stream; the test
                        // must stay identical to the one in writeChilderen.
                        if (pctemp.type.compareTo("page")==0||pctemp.type.compareTo("hiddenpages")==0||pctemp.type.compareTo("section")==0){
                            pctemp.readChilderen(oi, act);
                        }
                    }
                }
            }
        }
	}
	
	/**
	 * Writes the child count, then for each child a marker and, unless the child is a page already
	 * reachable through saveBase, the full child followed by its children. childeren and each
	 * child's type must be non-null here.
	 */
	public void writeChilderen(ObjectOutputStream oo, pageActivity act) throws IOException {

        Stag=true;

		 // The count is written as a boxed Integer object, not an int, because readChilderen reads
		 // it with readObject.
		 oo.writeObject(new Integer(childeren.size()));
		 for (int n=0;n<childeren.size();n++){
			 PageComponent pctemp=childeren.get(n);
             int pageID;
             ArrayList<PageComponent> xpage;
             // marker per child: page id, -3 for a page without numeric id, -1 for a section, -2 for any other component
             if (pctemp.type.compareTo("page")==0||pctemp.type.compareTo("hiddenpages")==0){
                 // Stays -3 when value is null or not numeric, because the parse exception is
                 // swallowed; the page is then searched for under id -3.
                 pageID=-3;
                 try{pageID=Integer.valueOf(pctemp.value).intValue();}catch (Exception i){};
                 oo.writeObject(new Integer(pageID));
                 // Each page is tagged when its own writeChilderen starts, so a later occurrence
                 // of a page id that has already been written can be found here and is written
                 // only as its id.
                 xpage = act.saveBase.findPage(pageID, 0, 8);

                 if (xpage==null){
                     xpage = act.saveBase.findHiddenPage(pageID, 0, 8);
                 }
             }else if (pctemp.type.compareTo("section")==0){
                 oo.writeObject(new Integer(-1));
                 xpage=null;
             }else{
                 oo.writeObject(new Integer(-2));
                 xpage=null;
             }
			 // The object is written before its children block, the same order in which
			 // readChilderen reads it.
			 if (xpage==null){
			        oo.writeObject(pctemp);
                    if (pctemp.type.compareTo("page")==0||pctemp.type.compareTo("hiddenpages")==0||pctemp.type.compareTo("section")==0){
                        pctemp.writeChilderen(oo, act);
                    }
			 }
		 }
	 }

    /**
     * Scans the sections in order and returns the first "page" child of the first section that has
     * one, or null. Non-section children are skipped, and every section's child list must be
     * non-null.
     */
    PageComponent getFirstSubPage(){
        for (int N=0;N<childeren.size();N++){
            PageComponent tempSection=childeren.get(N);
            if (tempSection.type.equals("section")){
                for (int M=0;M<tempSection.childeren.size();M++){
                    PageComponent tempPage=tempSection.childeren.get(M);
                    if (tempPage.type.equals("page")){
                        return tempPage;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Finds the hiddenpages container through getHiddenParent and runs findPage on each of its
     * children with the same depth values. On a hit this node is prepended, so the result is
     * [this, ..., page]; the container itself is left out of the path.
     */
    public ArrayList<PageComponent> findHiddenPage(int pagebaseUID, int currentCallDepth, int maxCallDepth){
        PageComponent hiddenParent=getHiddenParent();
        if (hiddenParent==null) return null;

        if (hiddenParent.childeren!=null){
            for (int N=0;N<hiddenParent.childeren.size();N++){
                PageComponent childAtN=hiddenParent.childeren.get(N);
                ArrayList<PageComponent> respage=childAtN.findPage(pagebaseUID, currentCallDepth, maxCallDepth);
                if (respage!=null){
                    respage.add(0,this);
                    return respage;
                }
            }
        }
        return null;
    }
    /**
     * Returns the first direct child of type hiddenpages; if there is none, it recurses into the
     * last section among the children, because tempSection is overwritten on each match. With
     * children [section A, section B] and no hiddenpages, only B is searched.
     */
    public PageComponent getHiddenParent(){
        PageComponent tempSection=null;
        for (int N=0;N<childeren.size();N++){
            PageComponent tempComp=childeren.get(N);
            if (tempComp.type.compareTo("hiddenpages")==0){
                return tempComp;
            }
            if (tempComp.type.compareTo("section")==0){
                tempSection=tempComp;
            }
        }
        if (tempSection!=null){
            return tempSection.getHiddenParent();
        }
        return null;
    }
    /**
     * Packs the four channels into one ARGB int; the page defaults A255 R30 G42 B56 give
     * 0xFF1E2A38.
     */
    public int getBackgroundColor(){
        return Color.argb(bgColorA,bgColorR,bgColorG,bgColorB);
    }
    public int getForegroundColor(){
        return Color.argb(fgColorA,fgColorR,fgColorG,fgColorB);
    }
    public int getForegroundColor2(){
        return Color.argb(fgColor2A,fgColor2R,fgColor2G,fgColor2B);
    }
    public int getBackgroundColor2(){
        return Color.argb(bgColor2A,bgColor2R,bgColor2G,bgColor2B);
    }
    /**
     * With the page default spColorA of 0 this colour is fully transparent unless extra sets
     * spColorA.
     */
    public int getDividerColor(){
        return Color.argb(spColorA,spColorR,spColorG,spColorB);
    }
    public int getBarBGColor(){
        return Color.argb(bgBarColorA,bgBarColorR,bgBarColorG,bgBarColorB);
    }
    public int getBarFGColor(){
        return Color.argb(fgBarColorA,fgBarColorR,fgBarColorG,fgBarColorB);
    }
    /**
     * Returns the explicit colour only when llColorR appeared in extra; otherwise the layout
     * controller's styler picks a default from type and extra, which requires pageAct to be set.
     */
    public int getLLColor(){
        if (llColorSet){
            return Color.argb(llColorA,llColorR,llColorG,llColorB);
        }else{
            return pageAct.layoutController.styler.getDefaultLLColor(this.type,this.extra);
        }
    }

    /**
     * Counts the direct children whose type is one of 24 cell types; sections, hiddenpages and any
     * other type are not counted. The type strings are all different, so each child adds at most
     * one, and the list must match getCell's exactly or cell indexes shift.
     */
    public int getNumberOfCells(){
        int N=0;
        for (int n=0;n<childeren.size();n++){
            PageComponent comptemp=childeren.get(n);
            if (comptemp.type.compareTo("switch")==0) N++;
            if (comptemp.type.compareTo("dimmer")==0) N++;
            if (comptemp.type.compareTo("page")==0) N++;
            if (comptemp.type.compareTo("sendvalue")==0) N++;
            if (comptemp.type.compareTo("tempc")==0) N++;
            if (comptemp.type.compareTo("inten")==0) N++;
            if (comptemp.type.compareTo("wind")==0) N++;
            if (comptemp.type.compareTo("press")==0) N++;
            if (comptemp.type.compareTo("humid")==0) N++;
            if (comptemp.type.compareTo("tempcontrol")==0) N++;
            if (comptemp.type.compareTo("rgb")==0) N++;
            if (comptemp.type.compareTo("camera")==0) N++;
            if (comptemp.type.compareTo("time")==0) N++;
            if (comptemp.type.compareTo("freevalue")==0) N++;
            if (comptemp.type.compareTo("freecontrol")==0) N++;
            if (comptemp.type.compareTo("flextext")==0) N++;
            if (comptemp.type.compareTo("iconrow")==0) N++;
            if (comptemp.type.compareTo("url")==0) N++;
            if (comptemp.type.compareTo("graph")==0) N++;
            if (comptemp.type.compareTo("groupheader")==0) N++;
            if (comptemp.type.compareTo("sonos")==0) N++;
            if (comptemp.type.compareTo("rtc")==0) N++;
            if (comptemp.type.compareTo("subpage")==0) N++;
            if (comptemp.type.compareTo("text")==0) N++;
        }
        return N;
    }

    /**
     * Counts direct children of type section; the counting rule must match getSection's.
     */
    public int getNumberOfSections(){
        int N=0;
        for (int n=0;n<childeren.size();n++){
            PageComponent comptemp=childeren.get(n);
            if (comptemp.type.compareTo("section")==0) N++;
        }
        return N;
    }

    /**
     * Returns the cell with zero-based index nToFind among the cell-type children. N starts at -1
     * so the first cell brings it to 0: with children [section, switch, text], getCell(0) returns
     * the switch and getCell(1) the text. Indexes at or above getNumberOfCells() return null.
     */
    public PageComponent getCell(int nToFind){
        int N=-1;
        int n=0;
        for (;n<childeren.size();n++){
            PageComponent comptemp=childeren.get(n);
            if (comptemp.type.compareTo("switch")==0) N++;
            if (comptemp.type.compareTo("dimmer")==0) N++;
            if (comptemp.type.compareTo("page")==0) N++;
            if (comptemp.type.compareTo("sendvalue")==0) N++;
            if (comptemp.type.compareTo("tempc")==0) N++;
            if (comptemp.type.compareTo("inten")==0) N++;
            if (comptemp.type.compareTo("wind")==0) N++;
            if (comptemp.type.compareTo("press")==0) N++;
            if (comptemp.type.compareTo("humid")==0) N++;
            if (comptemp.type.compareTo("tempcontrol")==0) N++;
            if (comptemp.type.compareTo("rgb")==0) N++;
            if (comptemp.type.compareTo("camera")==0) N++;
            if (comptemp.type.compareTo("time")==0) N++;
            if (comptemp.type.compareTo("freevalue")==0) N++;
            if (comptemp.type.compareTo("freecontrol")==0) N++;
            if (comptemp.type.compareTo("flextext")==0) N++;
            if (comptemp.type.compareTo("iconrow")==0) N++;
            if (comptemp.type.compareTo("url")==0) N++;
            if (comptemp.type.compareTo("graph")==0) N++;
            if (comptemp.type.compareTo("groupheader")==0) N++;
            if (comptemp.type.compareTo("sonos")==0) N++;
            if (comptemp.type.compareTo("rtc")==0) N++;
            if (comptemp.type.compareTo("subpage")==0) N++;
            if (comptemp.type.compareTo("text")==0) N++;
            if (N==nToFind) return comptemp;
        }
        return null;
    }

    /**
     * Same zero-based counting as getCell, but over section children only, matching
     * getNumberOfSections.
     */
    public PageComponent getSection(int nToFind){
        int N=-1;
        int n=0;
        for (;n<childeren.size();n++){
            PageComponent comptemp=childeren.get(n);
            if (comptemp.type.compareTo("section")==0) N++;
            if (N==nToFind) return comptemp;
        }
        return null;
    }

    /**
     * Rebuilds the transient fields derived from extra: labelToTop, the ll colour and, for pages,
     * the nav flag, colours, background image, PIN and indicolor. A non-numeric value for any
     * numeric key makes parseInt throw NumberFormatException.
     */
    public void setLocalExtras(){

        // Types not named below, such as dimmer or rgb, keep their label at the top. A switch does
        // so only when a twobutton key with a value is present: "twobutton=1" gives true, but a
        // bare "twobutton" splits into one part and is ignored.
        boolean toTop=true;
        if (type.equals("switch")){
            extB1=false;
            if (extra!=null){
                if (extra.length()>0){
                    String[] temp;
                    // Entries are split on "," and then on "=", so values cannot contain commas,
                    // entries without "=" are skipped, and "a=b=c" yields "b".
                    temp = extra.split(",");
                    for(int i = 0; i < temp.length; i++){
                        String temp2[];
                        temp2=temp[i].split("=");
                        if (temp2.length>1){
                            if (temp2[0].equals("twobutton")) extB1=true;
                        }
                    }
                }
            }
            toTop=extB1;
        }
        if (type.equals("page")){
            toTop=false;
        }
        if (type.equals("sendvalue")){
            toTop=false;
        }
        if (type.equals("tempc")){
            toTop=false;
        }
        if (type.equals("inten")){
            toTop=false;
        }
        if (type.equals("wind")){
            toTop=false;
        }
        if (type.equals("press")){
            toTop=false;
        }
        if (type.equals("humid")){
            toTop=false;
        }
        if (type.equals("freevalue")){
            toTop=false;
        }
        if (type.equals("flextext")){
            toTop=false;
        }
        labelToTop=toTop;

        // The ll colour is reset before parsing, so running this again after extra changes keeps
        // none of the old values.
        llColorR=0;
        llColorG=0;
        llColorB=0;
        llColorA=0;
        llColorSet=false;

        // Example: "llColorR=255,llColorA=128" gives R255 G0 B0 A128 with llColorSet true.
        if (extra!=null){
            if (extra.length()>0){
                String[] temp;
                temp = extra.split(",");
                for(int i = 0; i < temp.length; i++){
                    String temp2[];
                    temp2=temp[i].split("=");
                    if (temp2.length>1){
                        if (temp2[0].equals("llColorR")){
                            llColorR=(short)Integer.parseInt(temp2[1]);
                            llColorSet=true;
                        }
                        if (temp2[0].equals("llColorG")){
                            llColorG=(short)Integer.parseInt(temp2[1]);
                        }
                        if (temp2[0].equals("llColorB")){
                            llColorB=(short)Integer.parseInt(temp2[1]);
                        }
                        if (temp2[0].equals("llColorA")){
                            llColorA=(short)Integer.parseInt(temp2[1]);
                        }
                    }
                }
            }
        }
        // Pages first get their full default style and then have it overridden key by key from
        // extra.
        if (type.equals("page")){
            isNavPage=false;
            if (statusgroup!=null){
                if (statusgroup.equals("navpage")){
                    isNavPage=true;
                }
            }
            // -1 leaves setBackgroundImage doing nothing unless extra gives a bgImageID.
            bgImageID=-1;
            bgImageDisplayType=0;
            bgColorA=255;
            bgColor2A=255;
            fgColorA=255;
            fgColor2A=255;
            spColorA=0;
            bgBarColorA=255;
            fgBarColorA=255;
            bgColorR=30;
            bgColorG=42;
            bgColorB=56;
            bgColor2R=30;
            bgColor2G=42;
            bgColor2B=56;
            fgColorR=150;
            fgColorG=182;
            fgColorB=219;
            fgColor2R=150;
            fgColor2G=182;
            fgColor2B=219;

            spColorR=224;
            spColorG=224;
            spColorB=224;
            bgBarColorR=30;
            bgBarColorG=42;
            bgBarColorB=56;
            fgBarColorR=105;
            fgBarColorG=125;
            fgBarColorB=150;

            // PIN protection is reset on each run and is switched on only by a PIN entry with a
            // non-empty value; "PIN=" splits into one part and is skipped.
            PINreq=false;
            PIN="";

            if (extra!=null) {
                if (extra.length() > 0) {
                    String[] temp;
                    temp = extra.split(",");
                    for(int i = 0; i < temp.length; i++){
                        String temp2[];
                        temp2=temp[i].split("=");
                        if (temp2.length>1){
                            if (temp2[0].equals("bgColorR")){
                                bgColorR=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bgColorG")){
                                bgColorG=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bgColorB")){
                                bgColorB=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bgColorA")){
                                bgColorA=(short)Integer.parseInt(temp2[1]);
                            }

                            // The keys for the second background colour are named bggrColor*, not
                            // bgColor2*.
                            if (temp2[0].equals("bggrColorR")){
                                bgColor2R=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bggrColorG")){
                                bgColor2G=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bggrColorB")){
                                bgColor2B=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bggrColorA")){
                                bgColor2A=(short)Integer.parseInt(temp2[1]);
                            }

                            if (temp2[0].equals("fgColorR")){
                                fgColorR=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgColorG")){
                                fgColorG=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgColorB")){
                                fgColorB=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgColorA")){
                                fgColorA=(short)Integer.parseInt(temp2[1]);
                            }

                            if (temp2[0].equals("fgColor2R")){
                                fgColor2R=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgColor2G")){
                                fgColor2G=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgColor2B")){
                                fgColor2B=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgColor2A")){
                                fgColor2A=(short)Integer.parseInt(temp2[1]);
                            }

                            if (temp2[0].equals("spColorR")){
                                spColorR=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("spColorG")){
                                spColorG=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("spColorB")){
                                spColorB=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("spColorA")){
                                spColorA=(short)Integer.parseInt(temp2[1]);
                            }

                            if (temp2[0].equals("bgBarColorR")){
                                bgBarColorR=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bgBarColorG")){
                                bgBarColorG=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bgBarColorB")){
                                bgBarColorB=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("bgBarColorA")){
                                bgBarColorA=(short)Integer.parseInt(temp2[1]);
                            }

                            if (temp2[0].equals("fgBarColorR")){
                                fgBarColorR=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgBarColorG")){
                                fgBarColorG=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgBarColorB")){
                                fgBarColorB=(short)Integer.parseInt(temp2[1]);
                            }
                            if (temp2[0].equals("fgBarColorA")){
                                fgBarColorA=(short)Integer.parseInt(temp2[1]);
                            }

                            if (temp2[0].equals("bgImageID")){
                                bgImageID=Integer.parseInt(temp2[1]);
                            }

                            if (temp2[0].equals("bgImageDisplayType")){
                                bgImageDisplayType=Integer.parseInt(temp2[1]);
                            }

                            if (temp2[0].equals("PIN")){
                                PIN=temp2[1];
                                    PINreq=true;
                            }

                            // indicolor becomes 0 when the key is present with any value other
                            // than white or black.
                            if (temp2[0].equals("indicolor")){
                                indicolor=0;
                                if (temp2[1].equals("white")) indicolor=1;
                                if (temp2[1].equals("black")) indicolor=2;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the page's background image in the given view; nothing changes when bgImageID is
     * negative, the image cannot be loaded, or the display type is not 1 to 5. Types 1, 2, 3 and 5
     * set the image with a scale type, while 4 clears the image and tiles the bitmap as the view's
     * background.
     */
    public void setBackgroundImage(ImageView imgWorkig){
        pageActivity act=(pageActivity)context;

        if (this.bgImageID>=0){
            Bitmap tempBMP2 = act.localImages.getImage(this.bgImageID, null);
            // A missing image leaves the view exactly as it was, including any earlier image.
            if (tempBMP2==null) return;
            BitmapDrawable tempBitDr=new BitmapDrawable(this.context.getResources(),tempBMP2);
            if (this.bgImageDisplayType==1){
                imgWorkig.setImageDrawable(tempBitDr);
                imgWorkig.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (this.bgImageDisplayType==2){
                imgWorkig.setImageDrawable(tempBitDr);
                imgWorkig.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (this.bgImageDisplayType==3){
                imgWorkig.setImageDrawable(tempBitDr);
                imgWorkig.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (this.bgImageDisplayType==5){
                imgWorkig.setImageDrawable(tempBitDr);
                imgWorkig.setScaleType(ImageView.ScaleType.CENTER);
            }
            if (this.bgImageDisplayType==4){
                imgWorkig.setImageDrawable(null);
                // setBackground exists only from API 16, so older devices use the older
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    imgWorkig.setBackgroundDrawable(tempBitDr);
                } else {
                    imgWorkig.setBackground(tempBitDr);
                }
                // The repeat mode makes the bitmap tile along both axes instead of being stretched
                // to the view's size.
                tempBitDr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }
    /**
     * Returns the value for extraKey from extra, or from rawextra when useRawExtra is true, and ""
     * when the string is null or empty or the key is missing. The loop does not stop at the first
     * match, so the last one wins: "udn=a,udn=b" gives "b".
     */
    public String getExtraValue(String extraKey, boolean useRawExtra){
        String retVal="";
        String extraValue=extra;
        if (useRawExtra) extraValue=rawextra;
        if (extraValue!=null){
            if (extraValue.length()>0){
                String[] temp;
                temp = extraValue.split(",");
                for(int i = 0; i < temp.length; i++){
                    String temp2[];
                    temp2=temp[i].split("=");
                    if (temp2.length>1){
                        if (temp2[0].equals(extraKey)){
                            retVal=temp2[1];
                        }
                    }
                }
            }
        }
        return retVal;
    }

    public float getCurrentFValue() {
        return _currentFValue;
    }
    public float getCurrentFValue2() {
        return _currentFValue2;
    }
    public float getCurrentFValue3() {
        return _currentFValue3;
    }
    public int getCurrentIValue() {
        return _currentIValue;
    }
    public int getCurrentIValue2() {
        return _currentIValue2;
    }
    public int getCurrentIValue3() {
        return _currentIValue3;
    }
    /**
     * After deserialization this is "" when no marker was present, otherwise whatever writeObject
     * stored, which can be null.
     */
    public String getCurrentSValue() {
        return _currentSValue;
    }

    /**
     * Reattaches the activity and its preferences, then reloads the seven current values using the
     * current fields as defaults, so a missing key keeps the deserialized value. The key is an
     * optional account prefix, then statusgroup, then a suffix: account 2 and group "g" give
     * "2.gI1", account 0 gives "gI1", and a null statusgroup becomes "null" through string
     * concatenation.
     */
    public void updateContext(Context context) {
        this.context=context;
        this.pageAct=(pageActivity) context;
        this.settings=this.pageAct.preferences;
        String prefix="";
        // Account 0 uses no prefix, so its keys are the bare group names; every setter builds keys
        // the same way.
        if (this.pageAct.iKNX.selectedAccount!=0){
            prefix=this.pageAct.iKNX.selectedAccount + ".";
        }
        this._currentIValue=this.settings.getInt(prefix+statusgroup + "I1", this._currentIValue);
        this._currentIValue2=this.settings.getInt(prefix+statusgroup + "I2", this._currentIValue2);
        this._currentIValue3=this.settings.getInt(prefix+statusgroup + "I3", this._currentIValue3);
        this._currentFValue=this.settings.getFloat(prefix+statusgroup + "F1", this._currentFValue);
        this._currentFValue2=this.settings.getFloat(prefix+statusgroup + "F2", this._currentFValue2);
        this._currentFValue3=this.settings.getFloat(prefix+statusgroup + "F3", this._currentFValue3);
        this._currentSValue=this.settings.getString(prefix+statusgroup + "S1", this._currentSValue);
        // Deserialized nodes arrive with a null list, so it is created here before the loop.
        if (childeren==null) childeren=new ArrayList<PageComponent>();
        for (int n=0;n<childeren.size();n++){
            PageComponent comptemp=childeren.get(n);
            // Each child is tagged before it is visited, so a page shared in several places is
            // updated once, and children that are already tagged are skipped along with their
            // subtrees.
            if (!comptemp.Stag){
                comptemp.Stag=true;
                comptemp.updateContext(context);
            }
        }
    }

    /**
     * Asks iKNX for the current values of the groups this component displays. The last argument is
     * a slot index that setValue later receives as groupIndex to choose which field to fill. Types
     * without a branch, such as page or section, send no request.
     */
    public void updateValue() {
        if (this.type.equals("switch")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("dimmer")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("tempc")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("inten")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("wind")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("press")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("humid")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("freevalue")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("time")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("flextext")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
        }
        if (this.type.equals("iconrow")){
        }
        // The statusgroup answer fills the first float and each ct group fills the second,
        // matching groupIndex 0 and 1 in setValue.
        if (this.type.equals("tempcontrol")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
            if (this.extra!=null){
                if (this.extra.length()>0){
                    String[] temp;
                    temp = this.extra.split(",");
                    for(int i = 0; i < temp.length; i++){
                        String temp2[];
                        temp2=temp[i].split("=");
                        if (temp2.length>1){
                            if (temp2[0].equals("ct")){
                                this.pageAct.iKNX.getValueForGroup(temp2[1], this,1);
                            }
                        }
                    }
                }
            }
        }
        // freecontrol uses the same pattern: statusgroup on index 0 and every ct group from extra
        // on index 1, one request per ct entry.
        if (this.type.equals("tempcontrol")||this.type.equals("freecontrol")){
            this.pageAct.iKNX.getValueForGroup(this.statusgroup, this,0);
            if (this.extra!=null){
                if (this.extra.length()>0){
                    String[] temp;
                    temp = this.extra.split(",");
                    for(int i = 0; i < temp.length; i++){
                        String temp2[];
                        temp2=temp[i].split("=");
                        if (temp2.length>1){
                            if (temp2[0].equals("ct")){
                                this.pageAct.iKNX.getValueForGroup(temp2[1], this,1);
                            }
                        }
                    }
                }
            }
        }


        // rgb has no statusgroup request; the three channel groups come from the RSt, GSt and BSt
        // keys in extra.
        if (this.type.equals("rgb")){
            if (this.extra!=null){
                if (this.extra.length()>0){
                    String[] temp;
                    temp = this.extra.split(",");
                    for(int i = 0; i < temp.length; i++){
                        String temp2[];
                        temp2=temp[i].split("=");
                        if (temp2.length>1){
                            if (temp2[0].equals("RSt")){
                                this.pageAct.iKNX.getValueForGroup(temp2[1], this,0);
                            }
                            if (temp2[0].equals("GSt")){
                                this.pageAct.iKNX.getValueForGroup(temp2[1], this,1);
                            }
                            if (temp2[0].equals("BSt")){
                                this.pageAct.iKNX.getValueForGroup(temp2[1], this,2);
                            }
                        }
                    }
                }
            }
        }
        // The request key is "rtc" followed by value, for example "rtc5" for value "5".
        if (this.type.equals("rtc")){
            String getstring="rtc"+this.value;
            this.pageAct.iKNX.getValueForGroup(getstring, this,0);
        }
        // The udn comes from rawextra, and a udn shorter than two characters sends no request.
        if (this.type.equals("sonos")){
            String udn=getExtraValue("udn",true);
            if (udn.length()>1){
                // Until the first answer fills jsonV1, the sonosext- form is requested; after that
                // the sonosbas- form is.
                String getstring=this.jsonV1=="" ? "sonosext-" + udn : "sonosbas-" + udn;
                this.pageAct.iKNX.getValueForGroup(getstring, this,0);
            }
        }
    }

    /**
     * Refreshes this component and, only for sections, each child in turn; pages are not descended
     * into, and a section's child list must be non-null.
     */
    public void refreshValues(){
        updateValue();
        if (type.equals("section")){
            for (int N=0;N<this.childeren.size();N++){
                PageComponent compN=childeren.get(N);
                compN.refreshValues();
            }
        }
    }

    /**
     * Stores the value and, unless iKNX is in demo mode, persists it under prefix + statusgroup +
     * "F1" with commit, which writes to storage before returning. The other five setters follow
     * the same pattern with their own suffix.
     */
    public void setCurrentFValue(float fcurrentValue) {
        this._currentFValue = fcurrentValue;
        if (this.pageAct.iKNX.demo==0){
            String prefix="";
            if (this.pageAct.iKNX.selectedAccount!=0){
                prefix=this.pageAct.iKNX.selectedAccount + ".";
            }
            SharedPreferences.Editor editor=this.settings.edit();
            editor.putFloat(prefix + statusgroup + "F1", this._currentFValue);
            editor.commit();
        }
    }
    /**
     * Same as setCurrentFValue, with the key suffix F2.
     */
    public void setCurrentFValue2(float fcurrentValue) {
        this._currentFValue2 = fcurrentValue;
        if (this.pageAct.iKNX.demo==0){
            String prefix="";
            if (this.pageAct.iKNX.selectedAccount!=0){
                prefix=this.pageAct.iKNX.selectedAccount + ".";
            }
            SharedPreferences.Editor editor=this.settings.edit();
            editor.putFloat(prefix + statusgroup + "F2", this._currentFValue2);
            editor.commit();
        }
    }
    /**
     * Same pattern, with the key suffix F3.
     */
    public void setCurrentFValue3(float fcurrentValue) {
        this._currentFValue3 = fcurrentValue;
        if (this.pageAct.iKNX.demo==0){
            String prefix="";
            if (this.pageAct.iKNX.selectedAccount!=0){
                prefix=this.pageAct.iKNX.selectedAccount + ".";
            }
            SharedPreferences.Editor editor=this.settings.edit();
            editor.putFloat(prefix + statusgroup + "F3", this._currentFValue3);
            editor.commit();
        }
    }
    /**
     * Same pattern with putInt and the key suffix I1; in demo mode only the field changes and the
     * stored value stays untouched.
     */
    public void setCurrentIValue(int icurrentValue) {
        this._currentIValue = icurrentValue;
        if (this.pageAct.iKNX.demo==0){
            String prefix="";
            if (this.pageAct.iKNX.selectedAccount!=0){
                prefix=this.pageAct.iKNX.selectedAccount + ".";
            }
            SharedPreferences.Editor editor=this.settings.edit();
            editor.putInt(prefix + statusgroup + "I1", this._currentIValue);
            editor.commit();
        }
    }
    /**
     * Same pattern, with the key suffix I2.
     */
    public void setCurrentIValue2(int icurrentValue) {
        this._currentIValue2 = icurrentValue;
        if (this.pageAct.iKNX.demo==0){
            String prefix="";
            if (this.pageAct.iKNX.selectedAccount!=0){
                prefix=this.pageAct.iKNX.selectedAccount + ".";
            }
            SharedPreferences.Editor editor=this.settings.edit();
            editor.putInt(prefix + statusgroup + "I2", this._currentIValue2);
            editor.commit();
        }
    }
    /**
     * Same pattern, with the key suffix I3; writeObject later swaps this field for its marker only
     * while it writes.
     */
    public void setCurrentIValue3(int icurrentValue) {
        this._currentIValue3 = icurrentValue;
        if (this.pageAct.iKNX.demo==0){
            String prefix="";
            if (this.pageAct.iKNX.selectedAccount!=0){
                prefix=this.pageAct.iKNX.selectedAccount + ".";
            }
            SharedPreferences.Editor editor=this.settings.edit();
            editor.putInt(prefix + statusgroup + "I3", this._currentIValue3);
            editor.commit();
        }
    }
    /**
     * Same pattern with putString and the key suffix S1, which updateContext reads back as the
     * string value.
     */
    public void setCurrentSValue(String scurrentValue) {
        this._currentSValue = scurrentValue;
        if (this.pageAct.iKNX.demo==0){
            String prefix="";
            if (this.pageAct.iKNX.selectedAccount!=0){
                prefix=this.pageAct.iKNX.selectedAccount + ".";
            }
            SharedPreferences.Editor editor=this.settings.edit();
            editor.putString(prefix + statusgroup + "S1", this._currentSValue);
            editor.commit();
        }
    }
    /**
     * Parses an answer from iKNX into the fields for this type, choosing the slot by groupIndex;
     * group is not read. Any parse exception is swallowed, so a bad value leaves the fields
     * unchanged.
     */
    public void setValue(String value, String group, int groupIndex) {
        try{
            if (this.type.equals("switch")){
                    setCurrentIValue(Integer.valueOf(value));
            }
            // For a dimmer, "50" sets the int to 50 and the float to 50.0, but "50.5" makes
            // Integer.valueOf throw first, so neither value changes.
            if (this.type.equals("dimmer")){
                    setCurrentIValue(Integer.valueOf(value));
                    setCurrentFValue(Float.valueOf(value));
            }
            if (this.type.equals("tempc")){
                setCurrentFValue(Float.valueOf(value));
            }
            if (this.type.equals("inten")){
                setCurrentFValue(Float.valueOf(value));
            }
            if (this.type.equals("wind")){
                setCurrentFValue(Float.valueOf(value));
            }
            if (this.type.equals("press")){
                setCurrentFValue(Float.valueOf(value));
            }
            if (this.type.equals("humid")){
                setCurrentFValue(Float.valueOf(value));
            }
            if (this.type.equals("freevalue")){
                setCurrentFValue(Float.valueOf(value));
            }
            if (this.type.equals("time")){
                setCurrentIValue(Integer.valueOf(value));
            }
            if (this.type.equals("tempcontrol")){
                if (groupIndex==0) setCurrentFValue(Float.valueOf(value));
                if (groupIndex==1) setCurrentFValue2(Float.valueOf(value));
            }
            if (this.type.equals("rgb")){
                // Indexes 0, 1 and 2 come from the RSt, GSt and BSt groups in updateValue.
                if (groupIndex==0) setCurrentIValue(Integer.valueOf(value));
                if (groupIndex==1) setCurrentIValue2(Integer.valueOf(value));
                if (groupIndex==2) setCurrentIValue3(Integer.valueOf(value));
            }
            if (this.type.equals("freecontrol")){
                if (groupIndex==0) setCurrentFValue(Float.valueOf(value));
                if (groupIndex==1) setCurrentFValue2(Float.valueOf(value));
            }
            if (this.type.equals("flextext")){
                setCurrentSValue(value);
            }
            // The rtc answer is kept raw in jsonV1 and not persisted to preferences.
            if (this.type.equals("rtc")){
                this.jsonV1=value;
            }
            // The first sonos answer fills jsonV1, and every later one overwrites jsonV2;
            // readObject resets jsonV1 so the cycle starts again after loading.
            if (this.type.equals("sonos")){
                if (this.jsonV1==""){
                    this.jsonV1=value;
                }else{
                    this.jsonV2=value;
                }
            }
        }catch(Exception e){
        }
    }

}
