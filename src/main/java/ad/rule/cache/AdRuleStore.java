/*
 * Holds one set of AdReg rules in four lists chosen by each rule's W value, and mirrors them as
 * four JSON files in a per-store directory. The constructor picks that directory from type, then
 * either loads the JSON or rebuilds everything by importing a text file. For positive types it
 * also keeps an AdSql row's size in step. add, remove and refresh take the write lock and hand
 * work to AdRuleParser, while importFile, loadJson, saveJson and count take no lock and rely on
 * their callers.
 */
package ad.rule.cache;

import app.files.FileUtils2;
import app.lambda.ActionLambda;
import app.ui.SwitchConsumer;

import androidx.lifecycle.i_2;

import cn.obsavan.apps.AppData;
import cn.obsavan.apps.luyou.ad.AdReg;
import cn.obsavan.apps.sql.AdSql;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public final class AdRuleStore {
	@NotNull
	public final ReentrantReadWriteLock.WriteLock writeLock;
	@NotNull
	public String label;
	public boolean stop;
	@NotNull
	public String dir;
	/**
	 * 0 selects the custom set under adblockDir, a positive value is an AdSql row id, and a
	 * negative value leaves every list empty and dir blank.
	 */
	public final int type;
	@NotNull
	public List<AdReg> rules;
	@NotNull
	public List<AdReg> wildRules;
	@NotNull
	public List<AdReg> exceptRules;
	@NotNull
	public List<AdReg> wildExceptRules;

	public AdRuleStore(int type) {
		this.type = type;
		Object newLock = (new ReentrantReadWriteLock()).writeLock();
		this.writeLock = (ReentrantReadWriteLock.WriteLock) newLock;
		this.rules = (List) (new ArrayList());
		this.wildRules = (List) (new ArrayList());
		this.exceptRules = (List) (new ArrayList());
		this.wildExceptRules = (List) (new ArrayList());
		this.dir = "";
		Lock lock = (Lock) this.writeLock;
		lock.lock();

		try {
			if (type == 0) {
				this.dir = AppData.adblockDir + "custom/";
				if (!this.loadJson()) {
					this.importFile(AppData.adblockDir + "custom.txt");
				}
			} else if (type > 0) {
				AdSql sql = LitePal.find(AdSql.class, (long) type);
				this.stop = sql.getStop();
				this.dir = AppData.adblockDir + sql.getSign() + "/";
				// Size is saved as -1 before importing, so an import that stops before the last
				// save leaves size <= 0 and the next construction imports again; the final save
				// stores the rule count.
				if (sql.getSize() <= 0 || !this.loadJson()) {
					sql.setSize(-1);
					sql.save();
					this.importFile(AppData.adblockDir + sql.getName());
					sql.setSize(this.count());
					sql.save();
				}
			}
		} finally {
			((Lock) this.writeLock).unlock();
		}

		this.label = "";
	}

	public final void add(@NotNull AdReg reg) {
		List list = null;
		Lock lock = (Lock) this.writeLock;
		lock.lock();

		try {
			if (reg.getW() == 1) {
				list = (List) this.wildRules;
			} else if (reg.getW() == 2) {
				list = (List) this.exceptRules;
			} else if (reg.getW() == 3) {
				list = (List) this.wildExceptRules;
			} else {
				list = (List) this.rules;
			}

			// The chosen list and the rule go to AdRuleParser.removeDuplicates, and all four files
			// are rewritten before the lock is released.
			AdRuleParser.removeDuplicates(list, reg);
			this.saveJson();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Deletes the JSON directory, empties all four lists, hands the file and a SwitchConsumer
	 * bound to this store to FileUtils2.findLine, then saves; it takes no lock itself, and the
	 * constructor calls it under the write lock.
	 */
	public final void importFile(String filePath) {
		FileUtils2.deletePath(this.dir);
		((List) this.rules).clear();
		((List) this.wildRules).clear();
		((List) this.exceptRules).clear();
		((List) this.wildExceptRules).clear();
		File file = new File(filePath);
		SwitchConsumer consumer = new SwitchConsumer(this, 8);
		FileUtils2.findLine(file, consumer);
		this.saveJson();
	}

	public final void remove(@NotNull AdReg reg) {
		List list = null;
		Lock lock = (Lock) this.writeLock;
		lock.lock();

		try {
			if (reg.getW() == 1) {
				list = (List) this.wildRules;
			} else if (reg.getW() == 2) {
				list = (List) this.exceptRules;
			} else if (reg.getW() == 3) {
				list = (List) this.wildExceptRules;
			} else {
				list = (List) this.rules;
			}

			// Same W routing as add, but the list goes to AdRuleParser.insertSorted and saveJson
			// is not called, so only the lists in memory change.
			AdRuleParser.insertSorted(list, reg);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Runs AdRuleParser.parseLine on orgAdUrl under the write lock, with an i_2 callback built
	 * from this store, the text and an ActionLambda also bound to this store.
	 */
	public final void refresh(@NotNull String orgAdUrl) {
		ActionLambda reg = new ActionLambda(this, 10);
		Lock lock = (Lock) this.writeLock;
		lock.lock();

		try {
			i_2 callback = new i_2(this, 3, orgAdUrl, reg);
			AdRuleParser.parseLine(orgAdUrl, callback);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Reads r.json, wr.json, e.json and we.json in that order and returns true only when all four
	 * parse to non-null lists. Only r.json is checked for existence, and each field is replaced as
	 * soon as its file parses, so a later failure returns false with the earlier lists already
	 * replaced. Exceptions are printed and give false.
	 */
	public final boolean loadJson() {
		List list = null;
		String dirPath = this.dir;
		boolean ok = false;

		try {
			String filePath = dirPath + "r.json";
			File file = new File(filePath);

			try {
				ok = file.exists();
			} catch (Exception e) {
				ok = false;
			}

			if (!ok) {
				return false;
			} else {
				String rulesJson = FileIOUtils.readFile2String(dirPath + "r.json");
				if (rulesJson == null) {
					rulesJson = "";
				}

				Type rulesType = GsonUtils.getListType(AdReg.class);
				Object rulesParsed = GsonUtils.fromJson(rulesJson, rulesType);
				list = (List) rulesParsed;
				if (list != null) {
					ok = true;
				} else {
					ok = false;
				}

				if (ok) {
					this.rules = list;
					String wildJson = FileIOUtils.readFile2String(dirPath + "wr.json");
					if (wildJson == null) {
						wildJson = "";
					}

					Type wildType = GsonUtils.getListType(AdReg.class);
					Object wildParsed = GsonUtils.fromJson(wildJson, wildType);
					list = (List) wildParsed;
					if (list != null) {
						ok = true;
					} else {
						ok = false;
					}

					if (ok) {
						this.wildRules = list;
						String exceptJson = FileIOUtils.readFile2String(dirPath + "e.json");
						if (exceptJson == null) {
							exceptJson = "";
						}

						Type exceptType = GsonUtils.getListType(AdReg.class);
						Object exceptParsed = GsonUtils.fromJson(exceptJson, exceptType);
						list = (List) exceptParsed;
						if (list != null) {
							ok = true;
						} else {
							ok = false;
						}

						if (ok) {
							this.exceptRules = list;
							String wildExceptJson = FileIOUtils.readFile2String(dirPath + "we.json");
							if (wildExceptJson == null) {
								wildExceptJson = "";
							}

							Type wildExceptType = GsonUtils.getListType(AdReg.class);
							Object wildExceptParsed = GsonUtils.fromJson(wildExceptJson, wildExceptType);
							list = (List) wildExceptParsed;
							if (list != null) {
								ok = true;
							} else {
								ok = false;
							}

							if (ok) {
								this.wildExceptRules = list;
								return true;
							}
						}
					}
				}

				ok = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}

		return ok;
	}

	/**
	 * Creates dir if needed and writes the four lists under the file names loadJson reads;
	 * exceptions are printed, not rethrown.
	 */
	public final void saveJson() {
		String dirPath = this.dir;

		try {
			File f = new File(dirPath);
			if (!f.exists() || !f.isDirectory()) {
				f.mkdirs();
			}

			FileIOUtils.writeFileFromString(dirPath + "r.json", GsonUtils.toJson(this.rules));
			FileIOUtils.writeFileFromString(dirPath + "wr.json", GsonUtils.toJson(this.wildRules));
			FileIOUtils.writeFileFromString(dirPath + "e.json", GsonUtils.toJson(this.exceptRules));
			FileIOUtils.writeFileFromString(dirPath + "we.json", GsonUtils.toJson(this.wildExceptRules));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sum of the four list sizes, e.g. 3 + 2 + 1 + 0 = 6; the constructor stores it as the AdSql
	 * size after an import.
	 */
	public final int count() {
		int total = this.rules.size();
		total += this.wildRules.size();
		total += this.exceptRules.size();
		total += this.wildExceptRules.size();
		return total;
	}
}
