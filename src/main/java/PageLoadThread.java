/*
 * Loads one URL on a background thread and turns the result into page items on the shared browser
 * object. A URL carrying a listenway query value is sent to channel, player or song handlers
 * instead of being fetched, and URLs ending in one of the listed download extensions are flagged
 * as a pending external action. Any other URL is read from CacheStore or fetched over HTTP, parsed
 * into a node list, and walked by a single enumeration that this method and the WmlLayoutBuilder
 * helpers both consume. The laid-out items replace the page under browser.lock, after which
 * forward, onenterforward and timer follow-ups may start further loads or threads, with progress
 * and the cancelled flag checked between stages.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Each instance performs a single load; run reads and writes many public fields of the browser it
 * was given, so progress, loadState and pending actions become visible through that object.
 */
final class PageLoadThread extends Thread {
	
	/**
	 * postData is only read on the POST path, where its length becomes the Content-Length header,
	 * so it must be non-null whenever method is POST.
	 */
	public PageLoadThread(TextMetrics browser, String url, byte[] postData, String method) {
		this.browser = browser;
		this.cancelled = false;
		this.url = url;
		this.postData = postData;
		this.method = method;
	}

	public final void run() {
		// Remembers whether the browser held any items before this load began.
		if (this.browser.pageItems.size() > 0) {
			this.browser.wasEmpty = false;
		} else {
			this.browser.wasEmpty = true;
		}

		this.browser.loadState = 2;
		String listenWay;
		int index;
		// The key match is case-insensitive, but the value is cut from the original URL: index +
		// 10 skips the ten characters of listenway=, so ...?listenWay=2&song=a yields 2.
		if ((index = this.url.toLowerCase().indexOf("listenway=")) != -1) {
			listenWay = this.url.substring(index + 10);
			if ((index = listenWay.indexOf("&")) != -1) {
				listenWay = listenWay.substring(0, index);
			}

			// Any exception in this dispatch, including a non-numeric listenway value rejected by
			// parseInt, is swallowed, and control falls through to the common tail that sets
			// loadState to 3.
			try {
				if (Integer.parseInt(listenWay) > 100) {
					// Only an id preceded by & is found; index + 4 skips &id= and the value runs
					// to the next & or the end of the URL. The channeltype value below is cut the
					// same way, skipping 13 characters.
					if ((index = this.url.toLowerCase().indexOf("&id=")) != -1) {
						this.browser.channelId = this.url.substring(index + 4);
						if ((index = this.browser.channelId.toLowerCase().indexOf("&")) != -1) {
							this.browser.channelId = this.browser.channelId.substring(0, index);
						}
					}

					if ((index = this.url.toLowerCase().indexOf("&channeltype=")) != -1) {
						this.browser.channelType = this.url.substring(index + 13);
						if ((index = this.browser.channelType.toLowerCase().indexOf("&")) != -1) {
							this.browser.channelType = this.browser.channelType.substring(0, index);
						}
					}

					// Values above 100 play nothing here; they record the URL and raise
					// channelRequested for other code to act on at the next repaint.
					this.browser.pendingUrl = this.url;
					this.browser.channelRequested = true;
					Globals.needsRepaint = true;
				} else if (Integer.parseInt(listenWay) == 2 || Integer.parseInt(listenWay) == 1) {
					// The streaming flag is chosen by a substring test on the URL rather than the
					// parsed value: a URL containing listenway=2 clears it, otherwise it is set.
					if (this.url.toLowerCase().indexOf("listenway=2") != -1) {
						KuGouPlayer.instance.player.streaming = false;
					} else {
						KuGouPlayer.instance.player.streaming = true;
					}

					// The song and songformat values start 5 and 11 characters past the start of
					// their keys and are cut at the next &; only the song name is URL-decoded
					// before playback.
					String song = this.url.substring(this.url.toLowerCase().indexOf("song=") + 5);
					String format = this.url.substring(this.url.toLowerCase().indexOf("songformat=") + 11);
					if ((index = song.indexOf('&')) != -1) {
						song = song.substring(0, index);
					}

					if ((index = format.indexOf('&')) != -1) {
						format = format.substring(0, index);
					}

					String songName = UrlCodec.decode(song);
					KuGouPlayer.instance.player.play(this.url, songName, format);
				} else if (Integer.parseInt(listenWay) == 20) {
					// songId stays empty when the URL has no &id= parameter, and that empty id is
					// still passed on.
					int idIndex = this.url.toLowerCase().indexOf("&id=");
					String songId = "";
					if (idIndex != -1) {
						songId = this.url.substring(idIndex + 4);
						if ((index = songId.toLowerCase().indexOf("&")) != -1) {
							songId = songId.substring(0, index);
						}
					}

					String song = this.url.substring(this.url.toLowerCase().indexOf("song=") + 5);
					if ((index = song.indexOf('&')) != -1) {
						song = song.substring(0, index);
					}

					TextMetrics.playSong(songId, UrlCodec.decode(song));
				} else {
					// Any other numeric listenway value is handed off as a pending external action
					// on this URL.
					this.browser.externalAction = 0;
					this.browser.externalPending = true;
					this.browser.pendingUrl = this.url;
					Globals.needsRepaint = true;
				}
			} catch (Exception e) {
			}
		} else if (!this.url.endsWith(".jad") && !this.url.endsWith(".jar") && !this.url.endsWith(".sisx") && !this.url.endsWith(".mp3") && !this.url.endsWith(".zip") && !this.url.endsWith(".sis") && !this.url.endsWith(".m4a")) {
			// Reached only for URLs without listenway= and without one of the seven download
			// extensions; endsWith is case-sensitive, so a URL ending in .JAR is loaded as a page.
			Vector nodes = null;

			try {
				// currentUrl is set before fetching, so a forward URL resolved at the end uses
				// this page as its base.
				this.browser.currentUrl = this.url;
				InputStreamReader reader;
				// The cache is looked up by the normalized URL. For GET the URL is normalized
				// before the request, so the later CacheStore.put key matches this lookup; a POST
				// keeps its raw URL for both the request and the put.
				if (!CacheStore.contains(TextMetrics.normalizeUrl(this.url))) {
					this.browser.progress = 1;
					this.connection = new HttpConnection2(this.browser);
					this.connection.setMethod(this.method);
					if (!this.method.equals("POST")) {
						this.url = TextMetrics.normalizeUrl(this.url);
					} else {
						this.connection.setHeader("Cache-Control", "no-cache");
						this.connection.setHeader("Connection", "Keep-Alive");
						this.connection.setHeader("Content-Type", "application/x-www-form-urlencoded");
						this.connection.setHeader("Content-Length", String.valueOf(this.postData.length));
					}

					int result;
					// open returns 0 on success; any other result closes the connection and ends
					// the load with loadState 3 without parsing. Result 9 also raises a pending
					// external action unless the URL is a listenway=1 or listenway=2 play request.
					if ((result = this.connection.open(this.url, Globals.connectionMode, false, this.postData)) != 0) {
						if (result == 9) {
							if (this.url.toLowerCase().indexOf("listenway=2") == -1 && this.url.toLowerCase().indexOf("listenway=1") == -1) {
								this.browser.externalAction = 0;
								this.browser.externalPending = true;
								Globals.needsRepaint = true;
							}

							this.browser.loadState = 3;
							this.connection.close();
							return;
						}

						this.browser.loadState = 3;
						this.connection.close();
						return;
					}

					this.browser.progress = 2;
					// Returning on cancellation skips the commit, so the browser's current page is
					// left as it was.
					if (this.cancelled) {
						return;
					}

					this.browser.progress = 3;
					if (this.cancelled) {
						return;
					}

					byte[] data;
					// A negative length means the size is not known up front, so the whole stream
					// is read; otherwise readData is used. Either way the raw bytes are cached
					// before the connection closes, so a later load of the same URL takes the
					// cache branch.
					if (this.connection.getLength() < 0L) {
						InputStream stream = this.connection.openInputStream();
						data = NetUtils.readAll(stream);
						reader = TextUtil.toReader(data, null);
						CacheStore.put(this.url, data);
					} else {
						data = this.connection.readData();
						reader = TextUtil.toReader(data, null);
						CacheStore.put(this.url, data);
					}

					this.connection.close();
				} else {
					// A cache hit skips the network entirely, and progress keeps its previous
					// value until step 5.
					reader = CacheStore.open(TextMetrics.normalizeUrl(this.url));
				}

				nodes = TextUtil.parse(reader);
				reader.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				if (this.connection != null) {
					this.connection.close();
				}
			}

			this.browser.progress = 5;
			if (this.cancelled) {
				return;
			}

			// If normalize throws, nodes keeps the un-normalized list and that list is laid out
			// instead.
			try {
				nodes = WmlTag.normalize(nodes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.browser.progress = 8;
			if (this.cancelled) {
				return;
			}

			// The builder starts with the browser's page width and an empty item list; items
			// gather in builder.items and reach the browser only at the commit under browser.lock.
			WmlLayoutBuilder builder;
			(builder = new WmlLayoutBuilder(this.browser)).width = this.browser.pageWidth;
			builder.items.removeAllElements();
			Enumeration elements = nodes.elements();

			// nodeLoop and every nested loop share one enumeration: nodes consumed by an inner
			// loop or by parseInline, parseSelect or parseOnEvent are not seen again here, and
			// continue nodeLoop resumes after the last consumed node.
			nodeLoop:
			while (elements.hasMoreElements()) {
				Object node;
				if (!((node = elements.nextElement()) instanceof WmlTag)) {
					builder.addText(node, null);
				} else if (node instanceof WmlTag) {
					WmlTag tag;
					String name;
					if ((name = (tag = (WmlTag) node).getName()).equals("a")) {
						builder.parseInline(elements, node, null);
					} else if (name.equals("br")) {
						// After newLine, centerLine runs when alignment is 2, and lineItems is
						// cleared only after that, so the next line starts empty.
						builder.newLine(0);
						if (builder.alignment == 2) {
							builder.centerLine();
						}

						builder.lineItems.removeAllElements();
					} else if (tag.getName().equals("div")) {
						// div tags toggle hasContent: the first sets it, the next breaks the line
						// and clears it, so only every second div ends a line.
						if (builder.hasContent) {
							builder.newLine(0);
							if (builder.alignment == 2) {
								builder.centerLine();
							}

							builder.lineItems.removeAllElements();
							builder.hasContent = false;
						} else {
							builder.hasContent = true;
						}
					} else if (name.equals("img")) {
						String alt = tag.getAttribute("alt");
						String src = tag.getAttribute("src");
						String width = tag.getAttribute("width");
						String height = tag.getAttribute("height");
						// A width or height that is not a number is ignored and the ImageItem
						// keeps its own default size.
						ImageItem image = new ImageItem(builder.context);
						image.align = 0;
						if (width != null) {
							try {
								image.width = Integer.parseInt(width);
							} catch (NumberFormatException e) {
							}
						}

						if (height != null) {
							try {
								image.height = Integer.parseInt(height);
							} catch (NumberFormatException e) {
							}
						}

						image.setBounds(builder.marginLeft, builder.lineTop, image.width, image.height);
						if (alt != null) {
							image.setAlt(alt);
						}

						if (src != null) {
							image.setSource(TextUtil.replace(src, "'", ""));
						}

						// an image without alt text is only laid out once its picture is available
						if ((alt == null || alt.trim().equals("")) && image.picture == null) {
							continue;
						}

						// The image sits at the current pen position; marginLeft then advances by
						// its width and lineHeight grows to the tallest item on the line, for
						// example a lineHeight of 16 becomes 24 after a 24-tall image.
						builder.addItem(image);
						builder.lineItems.addElement(image);
						builder.marginLeft += builder.itemAt(builder.items.size() - 1).width;
						if (builder.itemAt(builder.items.size() - 1).height > builder.lineHeight) {
							builder.lineHeight = builder.itemAt(builder.items.size() - 1).height;
						}
					} else if (name.equals("input")) {
						String fieldName = tag.getAttribute("name");
						String type = tag.getAttribute("type");
						String maxLength = tag.getAttribute("maxlength");
						String fieldValue = tag.getAttribute("value");
						// Inputs get a fixed box 80 wide and one font height plus 2 tall, and
						// quotes are stripped from every attribute value.
						InputItem input;
						(input = new InputItem()).setBounds(builder.marginLeft, builder.lineTop, 80, TextMetrics.fontHeight + 2);
						if (fieldName != null) {
							input.name = TextUtil.replace(fieldName, "'", "");
						}

						if (type != null) {
							input.type = TextUtil.replace(type, "'", "");
						}

						if (maxLength != null) {
							input.maxLength = TextUtil.replace(maxLength, "'", "");
						}

						if (fieldValue != null) {
							input.setValue(TextUtil.replace(fieldValue, "'", ""));
						}

						// Hidden and submit inputs are built but not added to the page, so they
						// take no room on the line; the trimmed type test is case-sensitive.
						if (type != null && (type.trim().equals("hidden") || type.trim().equals("submit"))) {
							continue;
						}

						builder.addItem(input);
						builder.lineItems.addElement(builder.itemAt(builder.items.size() - 1));
						builder.marginLeft += builder.itemAt(builder.items.size() - 1).width;
						if (builder.itemAt(builder.items.size() - 1).height > builder.lineHeight) {
							builder.lineHeight = builder.itemAt(builder.items.size() - 1).height;
						}
					} else if (name.equals("anchor")) {
						// An anchor starts 40 wide and is added at once; the inner loop then reads
						// its children up to an anchor tag of type 2.
						AnchorItem anchor;
						(anchor = new AnchorItem(builder.context)).setBounds(builder.marginLeft, builder.lineTop, 40, TextMetrics.fontHeight + 2);
						builder.addItem(anchor);
						builder.lineItems.addElement(builder.itemAt(builder.items.size() - 1));

						while (elements.hasMoreElements()) {
							Object child;
							if (!((child = elements.nextElement()) instanceof WmlTag)) {
								String label = child.toString();
								anchor.label = label;
								// Each text child replaces the label, so only the last one shows;
								// the box widens to the text width plus 4 when the text is wider,
								// so text 60 wide gives 64.
								if (label != null && TextMetrics.stringWidth(label) > anchor.width) {
									anchor.width = TextMetrics.stringWidth(label) + 4;
								}
							} else {
								WmlTag childTag = (WmlTag) child;
								if (childTag.getName().equals("anchor") && childTag.getType() == 2) {
									// Only at this closing tag does marginLeft advance by the
									// final width; if the nodes run out first, the outer loop ends
									// as well.
									builder.marginLeft += builder.itemAt(builder.items.size() - 1).width;
									if (builder.itemAt(builder.items.size() - 1).height > builder.lineHeight) {
										builder.lineHeight = builder.itemAt(builder.items.size() - 1).height;
									}
									continue nodeLoop;
								}

								// A go child of type 1 or 3 creates the target with a decoded href
								// and an optional method; whichever of go, prev or refresh comes
								// last sets the action.
								if (childTag.getName().equals("go") && (childTag.getType() == 1 || childTag.getType() == 3)) {
									String href = childTag.getAttribute("href");
									String requestMethod = childTag.getAttribute("method");
									GoTarget target = new GoTarget(builder.context);
									if (href != null) {
										target.href = WmlTag.decode(href);
									}

									if (requestMethod != null) {
										target.method = requestMethod;
									}

									anchor.action = "go";
									anchor.target = target;
								}

								if (childTag.getName().equals("prev") && (childTag.getType() == 1 || childTag.getType() == 3)) {
									anchor.action = "prev";
								}

								if (childTag.getName().equals("refresh") && (childTag.getType() == 1 || childTag.getType() == 3)) {
									anchor.action = "refresh";
								}

								if (childTag.getName().equals("postfield") && childTag.getType() != 2) {
									String fieldName = childTag.getAttribute("name");
									String fieldValue = childTag.getAttribute("value");
									// Postfields are kept only when a go target already exists, so
									// one placed before its go is dropped. Names and values have
									// quotes stripped, then are unescaped.
									if (anchor.target != null) {
										anchor.target.addField(TextUtil.unescape(TextUtil.replace(fieldName, "'", "")), TextUtil.unescape(TextUtil.replace(fieldValue, "'", "")));
									}
								}
							}
						}
					} else if (name.equals("table")) {
						TableLayout table = new TableLayout();
						// align, columns and border are read, but their values play no part in
						// layout.
						tag.getAttribute("align");
						tag.getAttribute("columns");
						tag.getAttribute("border");
						// A table always starts on a fresh line, and its origin is the pen
						// position after that break.
						builder.newLine(0);
						if (builder.alignment == 2) {
							builder.centerLine();
						}

						builder.lineItems.removeAllElements();
						table.x = builder.marginLeft;
						table.y = builder.lineTop;
						Vector row = null;

						// Tags are read until the closing table tag; text inside the table but
						// outside a td is skipped.
						while (elements.hasMoreElements()) {
							Object child;
							if (!((child = elements.nextElement()) instanceof WmlTag)) {
								continue;
							}

							WmlTag childTag = (WmlTag) child;
							if (childTag.getName().equals("table") && childTag.getType() == 2) {
								// An empty table adds nothing and leaves lineTop unchanged.
								if (table.rows.size() == 0) {
									continue nodeLoop;
								}

								// row offsets accumulate the tallest cell of each row
								table.rowOffsets = new int[table.rows.size()];
								for (int rowIndex = 0; rowIndex < table.rows.size(); rowIndex++) {
									int max = 0;
									Vector cells;
									if ((cells = (Vector) table.rows.elementAt(rowIndex)) != null) {
										for (int cellIndex = 0; cellIndex < cells.size(); cellIndex++) {
											if (max < ((LayoutItem) cells.elementAt(cellIndex)).height) {
												max = ((LayoutItem) cells.elementAt(cellIndex)).height;
											}
										}

										if (rowIndex > 0) {
											// Example: rows whose tallest cells are 12 and 20 give
											// offsets 12 and 32. A null row keeps offset 0.
											table.rowOffsets[rowIndex] = max + table.rowOffsets[rowIndex - 1];
										} else {
											table.rowOffsets[rowIndex] = max;
										}
									}
								}

								// column offsets accumulate the widest cell of each column
								Vector firstRow = (Vector) table.rows.elementAt(0);
								// The column count comes from the first row only; cellAt returns
								// null where a shorter row lacks a cell, and cells beyond the
								// first row's width are never placed or added.
								int columnCount = firstRow != null ? firstRow.size() : 0;
								table.columnOffsets = new int[columnCount];
								for (int column = 0; column < columnCount; column++) {
									int max = 0;
									for (int rowIndex = 0; rowIndex < table.rows.size(); rowIndex++) {
										LayoutItem cellItem = (LayoutItem) cellAt(table.rows, rowIndex, column);
										if (cellItem != null && max < cellItem.width) {
											max = cellItem.width;
										}
									}

									if (column > 0) {
										table.columnOffsets[column] = max + table.columnOffsets[column - 1];
									} else {
										table.columnOffsets[column] = max;
									}
								}

								for (int rowIndex = 0; rowIndex < table.rowOffsets.length; rowIndex++) {
									for (int column = 0; column < table.columnOffsets.length; column++) {
										Object cell;
										if ((cell = cellAt(table.rows, rowIndex, column)) != null) {
											LayoutItem item = (LayoutItem) cell;
											if (column > 0) {
												// Each column after the first also gets 4 units of
												// spacing per column index: with widths 30 and 50,
												// column 1 starts at table.x + 30 + 4. Column 0 and
												// row 0 get a 1-unit inset, and later rows start one
												// unit below the previous row's running offset.
												item.x = table.x + table.columnOffsets[column - 1] + (column << 2);
											} else {
												item.x = table.x + 1;
											}

											if (rowIndex > 0) {
												item.y = table.y + table.rowOffsets[rowIndex - 1] + 1;
											} else {
												item.y = table.y + 1;
											}
										}
									}
								}

								// Cells are added row by row, left to right, after their positions
								// are set.
								for (int rowIndex = 0; rowIndex < table.rowOffsets.length; rowIndex++) {
									for (int column = 0; column < table.columnOffsets.length; column++) {
										Object cell;
										if ((cell = cellAt(table.rows, rowIndex, column)) != null) {
											builder.addItem((LayoutItem) cell);
										}
									}
								}

								// The table height is the last row's running offset, and the pen
								// moves down by it before layout resumes after the table.
								table.height = table.rowOffsets[table.rowOffsets.length - 1];
								builder.lineTop += table.height;
								continue nodeLoop;
							}

							// A new row vector is created at each opening tr and appended to the
							// table at each closing tr.
							if (childTag.getName().equals("tr") && childTag.getType() == 1) {
								row = new Vector(2);
							}

							if (childTag.getName().equals("tr") && childTag.getType() == 2) {
								table.rows.addElement(row);
							}

							if (childTag.getName().equals("td") && childTag.getType() == 1) {
								// A cell's content is read up to its closing td: links go through
								// parseInline into the current row, images default to 30 by 20,
								// and other tags inside the cell are skipped.
								while (elements.hasMoreElements()) {
									Object cellNode;
									if ((cellNode = elements.nextElement()) instanceof WmlTag) {
										WmlTag cellTag = (WmlTag) cellNode;
										if (cellTag.getName().equals("td") && cellTag.getType() == 2) {
											break;
										}

										if (cellTag.getName().equals("a") && cellTag.getType() == 1) {
											builder.parseInline(elements, cellNode, row);
										}

										if (cellTag.getName().equals("img")) {
											String alt = cellTag.getAttribute("alt");
											String src = cellTag.getAttribute("src");
											ImageItem image = new ImageItem(builder.context);
											image.align = 0;
											image.setBounds(builder.marginLeft, builder.lineTop, 30, 20);
											if (alt != null) {
												image.setAlt(alt);
											}

											if (src != null) {
												image.setSource(TextUtil.replace(src, "'", ""));
											}

											if ((alt == null || alt.trim().equals("")) && image.picture == null) {
												continue;
											}

											row.addElement(image);
										}
										continue;
									}

									// Each text node inside a cell becomes its own LayoutText
									// entry in the row.
									LayoutText text;
									(text = new LayoutText(builder.context)).setText(cellNode.toString());
									row.addElement(text);
								}
							}
						}
					} else if (name.equals("p")) {
						// p, card, select and onevent are handed to the builder; select and
						// onevent receive the shared enumeration and may consume the nodes after
						// them.
						builder.parseParagraph(node);
					} else if (name.equals("card")) {
						builder.parseCard(node);
					} else if (name.equals("select")) {
						builder.parseSelect(elements, node);
					} else if (name.equals("onevent")) {
						builder.parseOnEvent(elements, node);
					} else if (name.equals("timer")) {
						// The timer and the title header are stored on the builder's context
						// rather than laid out; the title falls back to an empty string when it
						// has no value attribute.
						TimerElement timer = new TimerElement();
						String timerValue;
						if ((timerValue = tag.getAttribute("value")) != null) {
							timer.value = timerValue;
						}

						builder.context.timer = timer;
					} else if (name.equals("title") && tag.getType() == 1) {
						CardHeader header = new CardHeader();
						String title;
						if ((title = tag.getAttribute("value")) != null) {
							header.title = title;
						} else {
							header.title = "";
						}

						builder.context.cardHeader = header;
					}
				}
			}

			// Cancelling after layout still leaves the previous page untouched, since nothing has
			// been committed yet.
			if (this.cancelled) {
				return;
			}

			// The commit runs under browser.lock; a load that produced items is added to history
			// and the old page is cleared.
			synchronized (this.browser.lock) {
				if (builder.items.size() > 0) {
					this.browser.addHistory(this.url);
					this.browser.clearPage();
				} else if (this.browser.currentEvent == null) {
					CacheStore.remove(this.url);
					this.browser.loadState = 3;
					return;
				}

				this.browser.resetPage();
				this.browser.progress = 9;
				if (this.cancelled) {
					return;
				}

				// Items are copied in layout order; the last page item's y plus height then sets
				// the content height.
				for (int i = 0; i < builder.items.size(); ++i) {
					this.browser.addItem(builder.itemAt(i));
				}

				this.browser.progress = 10;
				builder.items.removeAllElements();
				if (this.browser.pageItems.size() > 0) {
					TextMetrics.setContentHeight(this.browser, ((LayoutItem) this.browser.pageItems.elementAt(this.browser.pageItems.size() - 1)).y + ((LayoutItem) this.browser.pageItems.elementAt(this.browser.pageItems.size() - 1)).height);
					int pageCount;
					// pageCount is the number of page heights beyond the first: content 300 with
					// page 100 gives 3 - 1 = 2, and content 250 gives 2. When it is 0 the scroll
					// step is left unchanged, which also avoids a division by zero.
					if ((pageCount = TextMetrics.getContentHeight(this.browser) / TextMetrics.getPageHeight(this.browser) + (TextMetrics.getContentHeight(this.browser) % TextMetrics.getPageHeight(this.browser) == 0 ? -1 : 0)) != 0) {
						// Example: screenHeight 320 and margin 10 with a pageCount of 2 give a
						// step of 300 / 2 = 150.
						this.browser.scrollStep = (Globals.screenHeight - 2 * this.browser.margin) / pageCount;
					}

					// scrollable is only set to true here, never cleared.
					if (TextMetrics.getContentHeight(this.browser) > this.browser.viewHeight && this.browser.scrollStep > 0) {
						this.browser.scrollable = true;
					}
				}

				this.browser.repaint();
			}

			// Progress returns to 0 before onPageLoaded is called, outside the lock.
			this.browser.progress = 0;
			this.browser.onPageLoaded(this.url);
		} else {
			// Only .jad and .jar set downloadType 1; all seven extensions raise a pending external
			// action on the URL.
			if (this.url.endsWith(".jad") || this.url.endsWith(".jar")) {
				this.browser.downloadType = 1;
			}

			this.browser.externalAction = 0;
			this.browser.externalPending = true;
			this.browser.pendingUrl = this.url;
			Globals.needsRepaint = true;
		}

		// Every path that reaches this point ends with loadState 3 before any follow-up runs.
		this.browser.loadState = 3;
		// After an onenterforward go event, the last history entry is dropped and the event's
		// handleKey is called with -5; this return skips the forward and timer checks.
		if (this.browser.currentEvent != null && this.browser.currentEvent.eventType != null && this.browser.currentEvent.eventType.equals("onenterforward") && this.browser.currentEvent.action.equals("go")) {
			this.browser.history.removeElementAt(this.browser.history.size() - 1);
			this.browser.currentEvent.handleKey(-5);
			return;
		}

		// A card header forward URL is resolved against currentUrl and loaded, and the return
		// means no timer starts.
		if (this.browser.cardHeader != null && this.browser.cardHeader.forwardUrl != null) {
			this.browser.load(NetUtils.resolveUrl(this.browser.currentUrl, this.browser.cardHeader.forwardUrl));
			return;
		}

		// Timers start only when the timer has a value: a card header timerTarget becomes the
		// target and a WaitAndSubmitTask runs on its own thread; otherwise an ontimer current
		// event with an existing target starts a WaitAndScrollTask.
		if (this.browser.timer != null && this.browser.timer.value != null) {
			if (this.browser.cardHeader != null && this.browser.cardHeader.timerTarget != null) {
				this.browser.timer.target = this.browser.cardHeader.timerTarget;
				if (this.browser.timer.target != null) {
					(new Thread(new WaitAndSubmitTask(this))).start();
				}
			} else if (this.browser.currentEvent != null && "ontimer".equals(this.browser.currentEvent.eventType) && this.browser.timer.target != null) {
				(new Thread(new WaitAndScrollTask(this))).start();
			}
		}

		// Garbage collection is requested once the load finishes, and the screen is flagged for
		// repaint.
		System.gc();
		Globals.needsRepaint = true;
	}

	/**
	 * Returns the cell at a row and column, or null for a null row or a column past that row's
	 * end, so ragged rows are tolerated.
	 */
	private static Object cellAt(Vector rows, int rowIndex, int column) {
		Vector cells = (Vector) rows.elementAt(rowIndex);
		return cells != null && column < cells.size() ? cells.elementAt(column) : null;
	}

	/**
	 * Checked between load stages; once true, run returns at the next check without committing a
	 * page.
	 */
	public boolean cancelled;
	private String url;
	private byte[] postData;
	private String method;
	/**
	 * Held in a field so the failure paths can close the open connection.
	 */
	public HttpConnection2 connection;
	/**
	 * The browser state this load reads and updates; the threads started at the end receive this
	 * thread and reach it from there.
	 */
	final TextMetrics browser;
}
