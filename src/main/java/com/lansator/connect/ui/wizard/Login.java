/*
 * Builds the driver login wizard and, once it is finished, turns the answers into commands sent to
 * the in-vehicle unit and into saved form instances. onNewRootPageList picks pages from the UIData
 * settings: forms, pretrip and posttrip settings, the HOS setting and GPS lock. It embeds pages
 * loaded through Forms and stores form ids and a start time in the bundles of question pages.
 * onComplete reads those bundles back, matches review item titles against string resources, posts
 * newDriver and sometimes repairComplete, and pushes values to WizardActivity before replaying
 * answers into forms. onNextButton checks each form-backed answer as the user advances.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.Forms.FormDB;
import com.lansator.Forms.FormDBWrapper;
import com.lansator.Forms.FormItem;
import com.lansator.commands.HaulInfo;
import com.lansator.commands.HosStateChange;
import com.lansator.commands.NewDriver;
import com.lansator.commands.RepairComplete;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.BranchPage;
import com.lansator.connect.ui.wizard.model.LabelListPage;
import com.lansator.connect.ui.wizard.model.MultipleFixedChoicePage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryController;

public class Login extends AbstractWizardModel {
	/**
	 * Seconds from the monotonic System.nanoTime clock, taken when the page list is done;
	 * onComplete subtracts it from a second reading to get the time spent in the wizard that is
	 * sent with NewDriver.
	 */
	int startTime = 0;
	/**
	 * Replaced by every Forms.loadForm call; each user reloads it from a path, so nothing depends
	 * on the form a previous step left here.
	 */
	private FormEntryController mFormEntryController = null;
	/**
	 * Set while pages are built, and set again in onComplete from the "_pretripformID" bundle key,
	 * so saving still works from the ids stored in page data.
	 */
	private FormItem mPretripFormItem = null;
	private FormItem mPosttripFormItem = null;
	/**
	 * Wall-clock seconds since the epoch when a form was first offered; pretrip sets it and
	 * posttrip only fills it while it is still 0 or less, so both saved forms share one start
	 * time.
	 */
	private int mFormTimeStarted = 0;

	public Login(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);
	}

	/**
	 * Page order is: driver id, personal use question, then the optional review-last-form branch
	 * with the repair question, the optional missing posttrip branch and the optional pretrip
	 * page, then trailer/service, load, the optional no-GPS page and review.
	 */
	@Override
	protected PageList onNewRootPageList() {
		Page reviewLastForm = null;
		ReviewPage reviewPage = new ReviewPage(this,
				mContext.getString(R.string.review));
		SingleTextFieldPage driverId = new SingleTextFieldPage(this,
				mContext.getString(R.string.driverid));
		driverId.setDescription(mContext.getString(R.string.driverid));
		driverId.setRequired(true);
		driverId.setTitle(String.format("%s %s",
				mContext.getString(R.string.driverLogin), mUIData.ssid));
		driverId.setLengthText1(mContext.getResources().getInteger(
				R.integer.driver_id_field_limit));

		// The last completed form is shown only when the unit is flagged not safe to operate and
		// forms are on. A posttrip trigger wins if the posttrip setting isn't 2 and a posttrip was
		// completed; otherwise pretrip, unless its setting is 2, in which case trigger stays 0.
		if (!mUIData.safeToOperate && mUIData.formssetting != 0) {
			int trigger = 0;
			if (mUIData.posttripsetting != 2 && mUIData.posttripcompleted) {
				trigger = FormDB.TRIGGER_POSTTRIP;
			} else if (mUIData.pretripsetting != 2) {
				trigger = FormDB.TRIGGER_PRETRIP;
			}

			String[] path = FormDBWrapper.getLastCompletedInstance(mContext,
					trigger);
			String filepath = null;
			String instance = null;
			// With no stored instance, or fewer than two entries, filepath and instance stay null
			// and are handed to Forms as null.
			if (path != null && path.length >= 2) {
				filepath = path[0];
				instance = path[1];
			}
			mFormEntryController = Forms.loadForm(filepath, instance,
					mUIData.devlanguage);

			PageList pl = Forms.loadFormPages(this, true, mFormEntryController,
					filepath);
			if (pl != null) {
				reviewLastForm = new LabelListPage(this, "Review Last Form");
				Page[] p = pl.toArray(new Page[pl.size()]);
				ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
				int i = 0;
				// Any trigger other than pretrip, including 0, gets the "POST TRIP " prefix.
				String s = (trigger == FormDB.TRIGGER_PRETRIP) ? "PRE TRIP " : "POST TRIP ";
				for (Page pp : p) {
					pp.getReviewItems(reviewItems);
					// reviewItems keeps growing across pages, so indexing by i expects each page
					// to add exactly one item: page 0 gives item 0, page 1 gives item 1, and so
					// on.
					ReviewItem reviewItem = reviewItems.get(i);
					String value = reviewItem.getDisplayValue();
					if (TextUtils.isEmpty(value)) {
						value = "(None)";
					}
					((LabelListPage) reviewLastForm).addLabel(s
							+ reviewItem.getTitle(), value);
					i++;
				}
			}
		}

		// Titles of these two pages are matched in onComplete to fill mechid and mechremarks; only
		// the mechanic id is required.
		Page[] repair = new Page[2];
		repair[0] = new SingleTextFieldPage(this,
				mContext.getString(R.string.entermechanicid))
				.setLengthText1(mContext.getResources().getInteger(
						R.integer.mechanic_id_field_limit)).setRequired(true);
		repair[1] = new SingleTextFieldPage(this,
				mContext.getString(R.string.mechanicremarks)).setLengthText1(
				mContext.getResources().getInteger(
						R.integer.mechanic_remark_field_limit));

		Page norepairs = new SingleFixedChoicePage(this,
				"Confirm: No repairs needed, mechanic sign off by you")
				.setChoices(mContext.getString(R.string.ok)).setRequired(true);

		// onComplete maps the answer to repaired: yes gives 1, norepair gives 0, and repairlater,
		// which has no pages of its own, gives 2.
		Page repairPage = new BranchPage(this,
				mContext.getString(R.string.repairquestion))
				.addBranch(mContext.getString(R.string.yes), repair)
				.addBranch(mContext.getString(R.string.norepair), norepairs)
				.addBranch(mContext.getString(R.string.repairlater))
				.setRequired(true);
		Page[] pretrip = null;
		Page[] posttrip = null;
		// One shared page that ends every pretrip path; onComplete reads its title to clear
		// safeToOperate on a "no".
		Page safeToOperate = new SingleFixedChoicePage(this,
				mContext.getString(R.string.safetodrive))
				.setChoices(mContext.getString(R.string.yes),
						mContext.getString(R.string.no)).setRequired(true);

		if (mUIData.formssetting != 0) {
			// A pretrip setting of 2 skips loading the pretrip form, leaving pretrip null.
			if (mUIData.pretripsetting != 2) {
				mPretripFormItem = Forms.getPretripForms(mContext);
				if (mPretripFormItem != null) {
					String filepath = mPretripFormItem.getPath();
					mFormEntryController = Forms.loadForm(filepath,
							mUIData.devlanguage);
					PageList pl = Forms.loadFormPages(this, false,
							mFormEntryController, filepath);
					if (pl != null) {
						// The array is one longer than the form, so the slot after the form pages
						// stays empty until safeToOperate is placed there; the null check skips
						// that slot. Example: 3 form pages give an array of 4, with indexes 0 to 2
						// prefixed and index 3 set to safeToOperate.
						pretrip = pl.toArray(new Page[pl.size() + 1]);
						for (Page p : pretrip) {
							if (p != null) {
								p.setTitle("PRE TRIP " + p.getTitle());
							}
						}
						pretrip[pl.size()] = safeToOperate;
					}
				}

			}
			// A posttrip form is offered only if the previous employee drove, the posttrip setting
			// isn't 2 and no posttrip has been completed yet.
			if (mUIData.posttripsetting != 2 && mUIData.prevempdrove) {
				if (!mUIData.posttripcompleted) {
					mPosttripFormItem = Forms.getPosttripForms(mContext);
					if (mPosttripFormItem != null) {
						String filepath = mPosttripFormItem.getPath();
						mFormEntryController = Forms.loadForm(filepath,
								mUIData.devlanguage);
						PageList page = Forms.loadFormPages(this, false,
								mFormEntryController, filepath);
						if (page != null) {
							posttrip = page.toArray(new Page[page.size()]);
							for (Page pp : posttrip) {
								if (pp != null) {
									pp.setTitle("POST TRIP " + pp.getTitle());
								}
							}
						}

					}
				}
			}

		}
		Page pretripPage = null;
		BranchPage pretripQuestion = (BranchPage) new BranchPage(this,
				mContext.getString(R.string.pretripquestion)).setRequired(true);
		// With a pretrip form, "yes" runs the form pages and ends at safeToOperate. "No" asks for
		// confirmation, where "yes" goes back to the form and "no" goes straight to safeToOperate.
		// Without a form, every branch ends at safeToOperate.
		if (pretrip != null) {
			pretripQuestion.addBranch(mContext.getString(R.string.yes), pretrip);
			pretripQuestion
					.addBranch(
							mContext.getString(R.string.no),
							new BranchPage(this,
									mContext
											.getString(R.string.pretripquestionconfirm))
									.addBranch(mContext.getString(R.string.yes),
											pretrip)
									.addBranch(mContext.getString(R.string.no),
											safeToOperate).setRequired(true));
			// keep the form id and start time in the page data
			if (mPretripFormItem != null) {
				mFormTimeStarted = (int) TimeUnit.SECONDS.convert(
						System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				// onComplete finds this page by its title prefix and reads both keys back to learn
				// which form to save and when it began.
				Bundle b = pretripQuestion.getData();
				if (b == null) {
					b = new Bundle();
				}
				b.putInt("_pretripformID", mPretripFormItem.getFormid());
				b.putInt("_formStarttime", mFormTimeStarted);
				pretripQuestion.resetData(b);
			}

		} else {
			pretripQuestion.addBranch(mContext.getString(R.string.yes),
					safeToOperate);
			pretripQuestion
					.addBranch(
							mContext.getString(R.string.no),
							new BranchPage(this,
									mContext
											.getString(R.string.pretripquestionconfirm))
									.addBranch(mContext.getString(R.string.yes),
											safeToOperate)
									.addBranch(mContext.getString(R.string.no),
											safeToOperate).setRequired(true));
		}
		// HOS setting 1 wraps things in a non-DOT trip question: "yes" ends with no pages, and
		// "no" leads to safeToOperate when the pretrip setting is 2, else to the pretrip question.
		// Other combinations use the pretrip question itself or add nothing, leaving onComplete's
		// defaults in place.
		if (mUIData.hossetting == 1) {
			pretripPage = (BranchPage) new BranchPage(this,
					mContext.getString(R.string.nondottrip)).setRequired(true);
			((BranchPage) pretripPage).addBranch(
					mContext.getString(R.string.yes));
			if (mUIData.pretripsetting == 2) {
				((BranchPage) pretripPage).addBranch(
						mContext.getString(R.string.no),
						safeToOperate);
			} else {
				((BranchPage) pretripPage).addBranch(
						mContext.getString(R.string.no),
						pretripQuestion);
			}
		} else if (mUIData.pretripsetting == 1 || ((mUIData.hossetting >= 2) && mUIData.pretripsetting == 0)) {
			pretripPage = pretripQuestion;
		}

		String serviceNo = "";

		// An external provider is asked only when its URI is set; an empty result from it also
		// falls back to the stored service number.
		if (mUIData.extProviderURI.isEmpty() == false) {
			serviceNo = FetchExtField.fetchString(mContext,
					mUIData.extProviderURI, mUIData.ticketNoField);
		}

		if (serviceNo.isEmpty()) { // fall back to the stored service number
			serviceNo = mUIData.serviceNo;
		}

		// Several choices may be picked, so onComplete tests whether the display value contains
		// each choice string rather than whether it equals it.
		SingleFixedChoicePage loadPage = new MultipleFixedChoicePage(
				this, mContext.getString(R.string.load)).setChoices(
				mContext.getString(R.string.newload),
				mContext.getString(R.string.hazardousload));

		PageList loginPageList = new PageList();
		loginPageList.add(driverId);
		loginPageList.add(

		new SingleFixedChoicePage(this,
				mContext.getString(R.string.personalusequestion))

		.setChoices(mContext.getString(R.string.yes),
				mContext.getString(R.string.no)).setRequired(true)

		);

		// The review and repair questions appear only when a last completed form was found above.
		if (reviewLastForm != null) {
			loginPageList.add(new BranchPage(this,
					mContext.getString(R.string.reviewform))
					.addBranch(mContext.getString(R.string.yes), reviewLastForm)
					.addBranch(mContext.getString(R.string.no))
					.setRequired(true));
			loginPageList.add(repairPage);
		}
		if (posttrip != null) {
			// The title includes the previous employee id; onComplete formats the same string to
			// recognise this page and its answer.
			String s = String.format(
					mContext.getString(R.string.missingpostquestion),
					mUIData.prevempid);
			Page missingPost = new BranchPage(this, s)
					.addBranch(mContext.getString(R.string.yes),
							posttrip)
					.addBranch(mContext.getString(R.string.no));
			loginPageList.add(missingPost);
			// keep the form id and start time in the page data
			if (mPosttripFormItem != null) {
				// A start time already set for the pretrip form is kept, so both forms report the
				// same start.
				if (mFormTimeStarted <= 0) {
					mFormTimeStarted = (int) TimeUnit.SECONDS.convert(
							System.currentTimeMillis(),
							TimeUnit.MILLISECONDS);
				}
				Bundle b = missingPost.getData();
				if (b == null) {
					b = new Bundle();
				}
				b.putInt("_posttripformID", mPosttripFormItem.getFormid());
				b.putInt("_formStarttime", mFormTimeStarted);
				missingPost.resetData(b);
			}
		}

		if (pretripPage != null) {
			loginPageList.add(pretripPage);
		}

		loginPageList.add(createTrailerServicePage(serviceNo));
		loginPageList.add(loadPage);

		// Without a GPS lock the driver types the location; onComplete splits that compound answer
		// into city and state.
		if (!mUIData.gpsLocked()) {
			loginPageList.add(createNoGpsPage());
		}
		loginPageList.add(reviewPage);
		// Same clock and unit as the reading in onComplete, so their difference is in seconds.
		startTime = (int) TimeUnit.SECONDS.convert(System.nanoTime(),
				TimeUnit.NANOSECONDS);
		return loginPageList;
	}

	/**
	 * Runs in two passes over the answered pages: first restoring form state from page bundles,
	 * then reading answers by title. It then sends commands, updates the activity and saves forms,
	 * in that order.
	 */
	@Override
	public void onComplete(List<Page> pageSequence) {
		Log.d("lansatorConnect", "Login:onComplete()");
		ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
		String hosState = "";
		String newCity = "";
		String newState = "";
		String newEmp = "";
		String sTrailerID = "";
		String serviceNo = "";
		String mechid = "";
		String mechremarks = "";
		// These defaults stand whenever the matching page was not part of the sequence; for
		// example, with no pretrip page, newDVIR and safeToOperate both stay true.
		boolean newDVIR = true;
		boolean safeToOperate = true;
		boolean dotTrip = true;
		boolean newLoad = true;
		boolean haz = true;
		boolean posttripcompleted = false;
		int repaired = -1; // 1=repair yes, 0=repair no, 2=repair later

		// Gathers review items from every visited page and restores form ids and start time from
		// page data, since the fields may not match the pages the user actually took.
		for (Page page : pageSequence) {
			page.getReviewItems(reviewItems);
			if (page.getTitle().startsWith(String.format(mContext.getString(R.string.missingpostquestion), mUIData.prevempid))) {
				Bundle b = page.getData();
				if (b.containsKey("_posttripformID")) {
					mPosttripFormItem = FormDBWrapper.getForm(mContext,
							b.getInt("_posttripformID"));
				}
				if (b.containsKey("_formStarttime")) {
					mFormTimeStarted = b.getInt("_formStarttime");
				}
			}
			if (page.getTitle().startsWith(mContext.getString(R.string.pretripquestion))) {
				Bundle b = page.getData();
				if (b.containsKey("_pretripformID")) {
					mPretripFormItem = FormDBWrapper.getForm(mContext,
							b.getInt("_pretripformID"));
				}
				if (b.containsKey("_formStarttime")) {
					mFormTimeStarted = b.getInt("_formStarttime");
				}
			}
		}

		try {
			// Most titles are compared exactly, ignoring case. The driver login and no-network
			// titles use a prefix, because the driver id page title has the SSID appended.
			for (ReviewItem item : reviewItems) {
				Log.d("lansatorConnect",
						String.format("\t%s=%s", item.getTitle(),
								item.getDisplayValue()));
				if (item.getTitle().startsWith(
						mContext.getString(R.string.nonetworkconnection))) {
					// A no-network item ends the method before any command is posted or any form
					// is saved.
					return;
				} else if (item.getTitle().startsWith(
						mContext.getString(R.string.driverLogin))) {
					newEmp = item.getDisplayValue();
					if (newEmp == null)
						newEmp = "";
					else
						newEmp = newEmp.trim();
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.trailerid))) {

					sTrailerID = item.getDisplayValue();
					// The autodetected trailer is used only when no trailer was typed at all; an
					// empty typed value is kept.
					if (sTrailerID == null && mUIData.isTrailerAutodetect()) {
						sTrailerID = mUIData.getTrailerID();
					}
					if (sTrailerID == null)
						sTrailerID = "";
					else
						sTrailerID = sTrailerID.trim();
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.serviceno))) {
					serviceNo = item.getDisplayValue();
					if (serviceNo == null)
						serviceNo = "";
					else
						serviceNo = serviceNo.trim();
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.pretripquestion))) {
					if (item.getDisplayValue().equalsIgnoreCase(
							mContext.getString(R.string.no))) {
						newDVIR = false;
					}
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.pretripquestionconfirm))) {
					// The confirmation answer overrides the first pretrip answer, so "no" and then
					// "yes" still counts as a new DVIR.
					if (item.getDisplayValue().equalsIgnoreCase(
							mContext.getString(R.string.no))) {
						newDVIR = false;
					} else
						newDVIR = true;
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.safetodrive))) {
					if (item.getDisplayValue().equalsIgnoreCase(
							mContext.getString(R.string.no))) {
						safeToOperate = false;
					}
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.load))) {
					if (item.getDisplayValue().contains(
							mContext.getString(R.string.newload))) {
						newLoad = true;
					} else {
						newLoad = false;
					}
					if (item.getDisplayValue().contains(
							mContext.getString(R.string.hazardousload))) {
						haz = true;
					} else {
						haz = false;
					}
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.city))) {
					newCity = item.getDisplayValue();
					if (newCity == null)
						newCity = "";
					else
						newCity = newCity.trim();
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.state))) {
					newState = item.getDisplayValue();
					if (newState == null)
						newState = "";
					else
						newState = newState.trim();
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.nogpslocation))) {
					// Index 0 of the compound value is taken as the city and index 1 as the state,
					// and these override any separate city and state items.
					String[] nogps = parseCompoundValue(item.getDisplayValue());
					newCity = nogps[0];
					newState = nogps[1];
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.personalusequestion))) {
					// Answering the personal use question sets the HOS state to 3, or to 30 when
					// the answer is yes.
					hosState = "3";
					if (item.getDisplayValue().equalsIgnoreCase(
							mContext.getString(R.string.yes))) {
						hosState = "30"; // Personal Use
					}
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.nondottrip))) {
					if (item.getDisplayValue().equalsIgnoreCase(
							mContext.getString(R.string.yes))) {
						dotTrip = false;
					}
				} else if (item.getTitle().equalsIgnoreCase(String.format(
						mContext.getString(R.string.missingpostquestion), mUIData.prevempid))) {
					if (item.getDisplayValue().equalsIgnoreCase(
							mContext.getString(R.string.yes))) {
						posttripcompleted = true;
					}
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.repairquestion))) {
					// Items come in page order, and the repair page comes before the safety page.
					// So a safety "no" processed later can still clear the true set here, while
					// repair later always leaves it false.
					if (item.getDisplayValue().equalsIgnoreCase(
							mContext.getString(R.string.norepair))) {
						repaired = 0;
						safeToOperate = true;
					} else if (item.getDisplayValue().equalsIgnoreCase(
							mContext.getString(R.string.yes))) {
						repaired = 1;
						safeToOperate = true;
					} else {
						repaired = 2;
						safeToOperate = false;
					}
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.entermechanicid))) {
					mechid = item.getDisplayValue();
				} else if (item.getTitle().equalsIgnoreCase(
						mContext.getString(R.string.mechanicremarks))) {
					mechremarks = item.getDisplayValue();
				}
			} // end of for loop
			// The last GPS fix is used unless both city and state were entered; then the typed
			// place is sent and saved instead.
			Boolean lkgps = true;
			if (!newCity.isEmpty() && !newState.isEmpty())
				lkgps = false;
			int elapsedTime = (int) TimeUnit.SECONDS.convert(System.nanoTime(),
					TimeUnit.NANOSECONDS);
			String newStateJson = "";
			String newLoadJson = "";
			if (lkgps) {
				newStateJson = mGson.toJson(new HosStateChange(
						0,
						Integer.valueOf(hosState),
						newEmp, mUIData.latitude, mUIData.longitude));
				saveLocation();
			} else {
				Log.d("lansatorConnect",
						String.format("LoginReview: HosStateChange(empid=%s)",
								newEmp));
				newStateJson = mGson.toJson(new HosStateChange(
						0, Integer.valueOf(hosState),
						newEmp, newCity, newState));
				saveLocation(newCity, newState);
			}

			if (sTrailerID.length() > 0) {
				newLoadJson = mGson
						.toJson(new HaulInfo(sTrailerID, serviceNo, newLoad,
								haz));
			}

			// The stored posttrip flag wins when true. Otherwise, if the previous employee drove,
			// this wizard's answer is used. Example: stored false, previous employee drove, "yes"
			// answered, so true is sent.
			boolean prevPostStatus = false;
			prevPostStatus = mUIData.posttripcompleted;
			if (mUIData.prevempdrove) {
				prevPostStatus = mUIData.posttripcompleted ? mUIData.posttripcompleted : posttripcompleted;
			}
			
			String newDriverJson = mGson.toJson(new NewDriver(
					elapsedTime - startTime, newEmp, // person
					newDVIR, // dvir
					prevPostStatus, // postTrip
					safeToOperate,
					dotTrip, // dotTrip
					newStateJson, newLoadJson));
			PostCmd cmd = new PostCmd(mUIData.ivmmIP,
					mContext.getString(R.string.loginfailed));
			cmd.execute(new Command("/iv/newDriver", newDriverJson));
			// A repair note is sent only for a repair or a no-repair sign-off. With no repair, the
			// new driver is recorded as mechanic and the norepair text is used as the remarks.
			if (repaired == 0 || repaired == 1) {
				if (repaired == 0){
					mechid = newEmp;
					mechremarks = mContext.getString(R.string.norepair);
				}
				newDriverJson = mGson.toJson(new RepairComplete(
						mUIData.prevempid, mechid, newEmp, mechremarks));
				PostCmd cmd2 = new PostCmd(mUIData.ivmmIP,
						"error sending repair note");
				cmd2.execute(new Command("/iv/repairComplete", newDriverJson));
			}
			// mContext must be a WizardActivity; otherwise the cast throws, and the catch below
			// ends the method after the commands were already sent.
			WizardActivity parent = (WizardActivity) mContext;
			Bundle b = new Bundle(10);

			b.putString("tabempid", newEmp);
			b.putInt("loginState", 2);
			b.putBoolean("dotTrip", dotTrip);
			b.putBoolean("safeToOperate", safeToOperate);
			b.putBoolean("dvirPrevEmpDrove", false); // a new driver is logging in
			b.putBoolean("postTripCompleted", prevPostStatus);
			parent.setValues(b, IService.MSG_UPDATE);
			// Forms are saved only after the login command was issued. Each form gets the answers of
			// its own pages, and pages that give no answer are skipped.
			if (mUIData.formssetting > 0) {
				// Wall-clock seconds, matching mFormTimeStarted, so the saved span is stop minus
				// start.
				int formTimeStopped = (int) TimeUnit.SECONDS.convert(
						System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				// save forms
				if (newDVIR && mPretripFormItem != null) {
					mFormEntryController = Forms.loadForm(
							mPretripFormItem.getPath(), mUIData.devlanguage);
					if (mFormEntryController != null) {
						for (Page p : pageSequence) {
							IAnswerData answer = Forms.processFormInput(p,
									mUIData.devlanguage);
							// Pages from both forms share one sequence, so the form path decides
							// which controller receives each answer.
							if (answer != null && mPretripFormItem.getPath().equals(p.getFormPath())) {
								mFormEntryController.jumpToIndex(p
										.getFormIndex());
								mFormEntryController.answerQuestion(answer, true);
							}
						}
						Forms.saveFormInstance(mContext, mUIData, newEmp,
								mFormEntryController, mPretripFormItem,
								mFormTimeStarted, formTimeStopped);
					}
				}

				if (posttripcompleted && mPosttripFormItem != null) {
					mFormEntryController = Forms.loadForm(
							mPosttripFormItem.getPath(), mUIData.devlanguage);
					if (mFormEntryController != null) {
						for (Page p : pageSequence) {
							IAnswerData answer = Forms.processFormInput(p,
									mUIData.devlanguage);
							if (answer != null && mPosttripFormItem.getPath().equals(p.getFormPath())) {
								mFormEntryController.jumpToIndex(p
										.getFormIndex());
								mFormEntryController.answerQuestion(answer, true);
							}
						}
						Forms.saveFormInstance(mContext, mUIData, newEmp,
								mFormEntryController, mPosttripFormItem,
								mFormTimeStarted, formTimeStopped);
					}
				}

			}

		} catch (Exception exc) {
			// Any failure ends the remaining steps and is only logged; commands that were already
			// executed are not rolled back.
			Log.e("lansatorConnect",
					String.format("login: update failed, %s",
							exc.getLocalizedMessage()));
		}

	}

	@Override
	public void onUpdate(Bundle changes) {
		super.onUpdate(changes);
	}

	/**
	 * Only pages bound to a form, with both an index and a path, are checked; others always
	 * advance. A fresh controller is loaded each time, so answers are not kept here and onComplete
	 * replays them. A rejected answer returns false to keep the user on the page, while an
	 * exception is logged and the user may still advance.
	 */
	@Override
	public boolean onNextButton(Page currentPage) {
		FormIndex formIndex = currentPage.getFormIndex();
		String formPath = currentPage.getFormPath();
		if (formIndex != null && formPath != null) {
			IAnswerData answer = Forms.processFormInput(currentPage,
					mUIData.devlanguage);
			if (answer != null) {
				try {
					mFormEntryController = Forms.loadForm(formPath,
							mUIData.devlanguage);
					mFormEntryController.jumpToIndex(formIndex);
					int rc = mFormEntryController.answerQuestion(answer, true);
					if (rc != FormEntryController.ANSWER_OK) {
						return false;
					}
				} catch (Throwable e) {
					Log.e("lansatorConnect", "Forms: Error writing instance: ", e);
				}
			}
		}
		return true;
	}
}
