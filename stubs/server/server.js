'use strict';
// Stand-in for the servers of the Alvotro app (README, "Stand-in server"). One process answers:
//   20000  NJS: socket.io (Engine.IO 3 clients), events videboc10 / videbonjs10, {ctx, mn, code, body}
//   20001  VCM push: socket.io, register / restore / unregister, publishmsg
//   18080  PHP endpoints, mfr/upload_mobile.php, and GET of the files it stores (/files/...)
//   8008   stream server (p/server_info.php), live segment upload (upload_file, update_m3u8.php)
//          and the play server (GET upl/<uuid>/live.m3u8 and its segments)
// State lives in memory, seeded from seed.json; stored files go to STUB_DATA_DIR.
// Start: node stubs/server/server.js [--app-version=X] [--web-version=Y]
const http = require('http'), fs = require('fs'), os = require('os'), path = require('path');
const crypto = require('crypto'), { Server } = require('socket.io');

const arg = n => (process.argv.find(a => a.startsWith('--' + n + '=')) || '').slice(n.length + 3);
const CFG = {
  host: process.env.STUB_HOST || '127.0.0.1',
  appVersion: arg('app-version') || process.env.STUB_APP_VERSION || '0',
  webVersion: arg('web-version') || process.env.STUB_WEB_VERSION || '0',
  data: process.env.STUB_DATA_DIR || path.join(os.tmpdir(), 'alvotro-stand-in'),
  seed: process.env.STUB_SEED || path.join(__dirname, 'seed.json'),
  plain: process.env.STUB_PLAIN_REPLIES === '1', // answer NJS with plain objects instead of AES strings
};
const log = (...a) => console.log(new Date().toISOString(), ...a);

// ---------------------------------------------------------------- state
let S;
const sessions = new Set(), devices = new Set();
function load() {
  const seed = JSON.parse(fs.readFileSync(CFG.seed, 'utf8'));
  S = { users: {}, groups: {}, msgs: {}, res: {}, codes: {}, verify: {}, live: {}, keys: {}, updates: {}, failing: {},
    reports: [], activations: [], aec: seed.aec_delays || {}, words: seed.sensitive_words || [],
    seq: { uid: 10000, gid: 100, mid: 0, rid: 0, cid: 0, share: 0 }, t: 0 };
  for (const g of seed.groups || []) addGroup(g.uid, Object.assign({}, g, { members: undefined }), g.members);
  for (const u of seed.users || []) addUser(u);
  for (const x of (seed.groups || []).map(g => S.groups[g.gid])) // a group's history starts with its creation notice
    store(x, { type: 13, uids: x.members.map(m => m.uid).filter(id => id !== x.uid), members: x.members.map(m => memberView(x, m)),
      group_name: x.name, content: S.users[x.uid].nickname + '创建了群组' }, x.uid);
  for (const [a, b] of seed.friends || []) befriend(a, b);
  for (const r of seed.remarks || []) S.users[r.uid].remarks[r.ruid] = r.remark;
  for (const c of seed.invite_codes || []) S.codes[c.code] = Object.assign({ id: Object.keys(S.codes).length + 1, create_time: now() }, c);
  S.tags = seed.tags || [];
}
const next = k => ++S.seq[k];
const bump = (k, v) => { S.seq[k] = Math.max(S.seq[k], +v); return +v; };
const now = () => (S.t = Math.max(Date.now(), S.t + 1)); // strictly increasing, so times order messages

function addUser(u) {
  u = Object.assign({ nickname: u.login_name, avatar: '', signature: '', email: '', sex: 0, birthday: 0, status: 0,
    phone_number: '', zone: '86', friends: {}, remarks: {}, cleared: {}, hidden: {},
    reminds: { add_friend: 0, private_message: 0, receive_comment: 0 } }, u);
  u.uid = u.uid ? bump('uid', u.uid) : next('uid');
  S.users[u.uid] = u;
  u.private_group_id = u.private_group_id || addGroup(u.uid, { name: u.nickname + '的私人空间', flag: 0 }).gid;
  u.public_group_id = u.public_group_id || addGroup(u.uid, { name: u.nickname + '的公共主页', flag: 1, is_public: true }).gid;
  return u;
}
function addGroup(owner, fields, members) {
  const g = Object.assign({ name: '', image: '', signature: '', flag: 1, is_public: false, max_members: 500 }, fields,
    { uid: +owner, members: [], trackers: {} });
  g.gid = g.gid ? bump('gid', g.gid) : next('gid');
  for (const uid of [owner].concat(members || [])) addMember(g, uid);
  S.groups[g.gid] = g;
  S.msgs[g.gid] = [];
  return g;
}
function addMember(g, uid) {
  if (!isMember(g, uid)) g.members.push({ uid: +uid, role: +uid === g.uid ? 2 : 0, join_time: now() });
}
const isMember = (g, uid) => g.members.some(m => m.uid === +uid);
function befriend(a, b) { const t = now(); S.users[a].friends[b] = t; S.users[b].friends[a] = t; }
function findUser(name) {
  return Object.values(S.users).find(u => u.login_name === name || String(u.uid) === name || u.third === name);
}

// ---------------------------------------------------------------- views (what the app's classes parse)
const initials = s => (/^[a-z]/i.test(s || '') ? s[0].toUpperCase() : '#');
const brief = u => u ? { uid: u.uid, nickname: u.nickname, avatar: u.avatar, initials: initials(u.nickname),
  signature: u.signature, public_group_id: u.public_group_id } : { uid: 0, nickname: '', avatar: '' };
function userInfo(u, iv) {
  const place = { id: 0, name: '' };
  return { iv, uid: u.uid, avatar: u.avatar, birthday: u.birthday, login_name: u.login_name, nickname: u.nickname,
    signature: u.signature, email: u.email, private_group_id: u.private_group_id, public_group_id: u.public_group_id,
    sex: u.sex, status: u.status, province: place, country: place, city: place, upload_type: 1 };
}
function groupView(g, v) {
  const other = g.flag === 3 ? (g.members.find(m => m.uid !== v) || {}).uid || 0 : 0, ou = S.users[other];
  return { gid: g.gid, uid: g.uid, name: ou ? ou.nickname : g.name, name_pinyin: ou ? ou.nickname : g.name,
    image: ou ? ou.avatar : g.image, flag: g.flag, is_public: g.is_public, is_joined: isMember(g, v),
    is_tracked: !!g.trackers[v], member_count: g.members.length, max_members: g.max_members,
    speaking_permission: true, is_no_speaking: false, theOtherUid: other, creator: brief(S.users[g.uid]),
    live_count: Object.values(S.res).filter(x => x.r.tag === 2 && x.shares[g.gid]).length };
}
const memberView = (g, m) => Object.assign(brief(S.users[m.uid]), { gid: g.gid, role: m.role, join_time: m.join_time });
const canRead = (g, uid) => g.is_public || isMember(g, uid) || !!g.trackers[uid];
const visible = (gid, u) => S.msgs[gid].filter(m => m.mid > (u.cleared[gid] || 0) && !u.hidden[m.mid]);
const trackerCount = uid => Object.keys((S.groups[(S.users[uid] || {}).public_group_id] || { trackers: {} }).trackers).length;

function resView(x, v) { // a resource as LiveInfo / ResourceInfo / MessageContent read it
  const r = x.r, c = S.users[x.uid];
  return Object.assign({}, r, { rid: x.rid, type: r.resource_type, resource_type: r.resource_type, tag: r.tag || 0,
    tags: r.tags || [], addtime: r.add_time, add_time: r.add_time, thumbup_count: Object.keys(x.thumbs).length,
    is_thumbuped: x.thumbs[v] ? 1 : 0, thumbup_add_time: x.thumbs[v] || 0, comment_count: x.comments.length,
    viewer_count: Object.keys(x.viewers).length, active_viewer_count: Object.keys(x.active).length,
    tracker_count: trackerCount(x.uid), disable_interact: 0, status: r.status || 0,
    uid: x.uid, nickname: c.nickname, avatar: c.avatar, creator: brief(c) });
}
const camel = o => Object.fromEntries(Object.entries(o).map(([k, v]) => [k.replace(/_([a-z])/g, (_, c) => c.toUpperCase()), v]));
const snake = o => Object.fromEntries(Object.entries(o || {}).map(([k, v]) => [k.replace(/([a-z0-9])([A-Z])/g, '$1_$2').toLowerCase(), v]));
function commentView(x, c) {
  const ru = S.users[c.reply_uid];
  return { cid: c.cid, add_time: c.add_time, type: 0, content: c.content, status: c.status, creator: brief(S.users[c.uid]),
    replyer: ru ? { uid: ru.uid, nickname: ru.nickname, avartar: ru.avatar } : { uid: 0, nickname: '' },
    resource: { rid: x.rid, title: x.r.title, screenshot_link: x.r.screenshot_link, resource_type: String(x.r.resource_type),
      link: x.r.link, view_count: Object.keys(x.viewers).length } };
}

// ---------------------------------------------------------------- crypto (NJSSession's AES-256-CBC/PKCS7, key = SHA-256(text))
const key = s => crypto.createHash('sha256').update(String(s), 'utf8').digest();
function encrypt(k, iv, text) {
  const c = crypto.createCipheriv('aes-256-cbc', key(k), Buffer.from(iv, 'hex'));
  return Buffer.concat([c.update(text, 'utf8'), c.final()]).toString('base64');
}
function decrypt(k, iv, b64) {
  const d = crypto.createDecipheriv('aes-256-cbc', key(k), Buffer.from(iv, 'hex'));
  return Buffer.concat([d.update(b64, 'base64'), d.final()]).toString('utf8');
}

// ---------------------------------------------------------------- chat messages
const LOCAL_KEYS = ['id', 'recordOwner', 'record_owner', 'netRequestId', 'send_state', 'sendState', 'sendProgress',
  'uploadId', 'upFlileState', 'errorMessage', 'fromNetRequest', 'creatorJson', 'upload'];
function store(g, fields, from) { // stores a message in a group: it then shows in history and unread
  const m = Object.assign({}, fields);
  for (const k of Object.keys(m)) if (LOCAL_KEYS.includes(k) || /^json[A-Z]/.test(k)) delete m[k];
  Object.assign(m, { mid: next('mid'), gid: g.gid, deliver_time: now(), creator: brief(S.users[from]) });
  if (!m.send_time) m.send_time = m.deliver_time;
  S.msgs[g.gid].push(m);
  return m;
}
const audience = g => [...new Set(g.members.map(m => m.uid).concat(Object.keys(g.trackers).map(Number)))];
function push(uids, m) { // on the receive_notification ctx of each online session; to the push devices of a user with none
  for (const ses of sessions) {
    if (!ses.online || !uids.includes(ses.uid)) continue;
    for (const ctx of ses.receive) send(ses, { ctx, mn: 'receive_notification_result', code: 200, body: { chatmessage: m } });
  }
  for (const uid of uids) if (uid !== (m.creator || {}).uid && ![...sessions].some(s => s.online && s.uid === uid)) publish(uid, m);
}
function post(g, fields, from, except) {
  const m = store(g, fields, from);
  push(audience(g).filter(u => u !== except), m);
  return m;
}
function resMessage(x, type, gid) {
  const r = x.r;
  return { type, gid, resource_id: x.rid, resource_type: r.resource_type, tag: r.tag, title: r.title, content: r.content,
    link: r.link, short_content: r.short_content, screenshot_link: r.screenshot_link, screenshot_width: r.screenshot_width,
    screenshot_height: r.screenshot_height, width: r.width, height: r.height, tags: r.tags, shared_id: x.shares[gid],
    media_duration: r.media_duration, file_size: r.file_size };
}
function liveChange(x) { // a live resource's new state goes to the groups it was shared to (17 start, 18 stop, 22 cancel, 26 screenshot)
  const r = x.r, type = { 2: 17, 3: 18, 4: 22 }[r.tag];
  if (r.resource_type != 7) return;
  const types = [];
  if (r.tag !== x.told.tag && type) types.push(type);
  if (r.screenshot_link && r.screenshot_link !== x.told.shot && r.tag <= 2) types.push(26);
  x.told = { tag: r.tag, shot: r.screenshot_link };
  for (const t of types) for (const gid of Object.keys(x.shares)) if (S.groups[gid]) post(S.groups[gid], resMessage(x, t, +gid), x.uid);
}

// ---------------------------------------------------------------- NJS methods: (ses, user, body, req) => [code, body, mn?] or undefined
const M = {
  set_login_time(ses, u, b) { u.iid = b.iid; u.last_login = now(); ses.online = true; return [200, { login_time: u.last_login }]; },
  logout(ses) { ses.online = false; ses.receive.clear(); return [200, {}]; },
  receive_notification(ses, u, b, req) { ses.receive.add(req.ctx); }, // long-lived: pushes come on this ctx
  get_user_groups(ses, u) {
    const gs = Object.values(S.groups).filter(g => isMember(g, u.uid) || g.trackers[u.uid]);
    return [200, { groups: gs.map(g => Object.assign({ id: g.gid }, groupView(g, u.uid))) }]; // id as in get_group_info (GroupListCallback reads it)
  },
  get_unread_messages(ses, u, b) {
    const out = [];
    for (const q of b.msgQueryList || []) {
      const g = S.groups[q.gid];
      if (!g || !canRead(g, u.uid)) continue;
      const ms = visible(g.gid, u).filter(m => m.deliver_time > (+q.startDeliverTime || 0) && m.mid > (+q.startMid || 0));
      const gone = ms.slice(0, -20), first = gone[0], last = gone[gone.length - 1]; // past 20 unread, the older ones come as one
      // "N unread" (type 23) stands where the oldest of them is: the app reads history before it from there (GroupDataController
      // getMoreHistoryMessages) and the block itself, start to end, when it is tapped (ChatListAdapter.setHolderAggregate)
      const sum = last && { type: 23, gid: g.gid, mid: first.mid, send_time: first.send_time, deliver_time: first.deliver_time,
        count: gone.length, is_exact: true, start_deliver_time: +q.startDeliverTime || 0, start_mid: Math.max(0, +q.startMid || 0),
        end_deliver_time: last.deliver_time, end_mid: last.mid, creator: brief() };
      out.push({ gid: g.gid, messages: (sum ? [sum] : []).concat(ms.slice(-20)) });
    }
    return [200, { group_messages: out, query_time: now() }];
  },
  get_chat_history_messages(ses, u, b) {
    const g = S.groups[b.gid];
    if (!g || !canRead(g, u.uid)) return [404, { messages: [], is_last: 1 }];
    const [s, sm, e, em, n] = [+b.start || 0, +b.start_mid || 0, +b.end || 0, +b.end_mid || 0, +b.count || 30];
    const ms = visible(g.gid, u).filter(m => (!em || m.mid <= em) && (!e || m.deliver_time <= e) && m.mid > sm && m.deliver_time > s);
    return [200, { messages: ms.slice(-n), is_last: ms.length <= n ? 1 : 0 }];
  },
  get_group_info(ses, u, b) {
    const g = S.groups[b.gid];
    return g ? [200, { group: Object.assign({ id: g.gid }, groupView(g, u.uid)) }] : [404, {}];
  },
  get_group_members(ses, u, b) {
    const g = S.groups[b.gid];
    return g ? [200, { members: g.members.map(m => memberView(g, m)) }] : [404, { members: [] }];
  },
  create_group(ses, u, b) {
    const gi = b.group_info || {}, other = +gi.theOtherUid || 0;
    let g = other && Object.values(S.groups).find(x => x.flag === 3 && isMember(x, u.uid) && isMember(x, other));
    if (!g) {
      const more = Array.isArray(b.members) ? b.members : String(b.members || '').split(',').filter(Boolean);
      const uids = (other ? [other] : []).concat(more.map(Number)).filter(id => S.users[id] && id !== u.uid);
      g = addGroup(u.uid, { name: gi.group_name || '', image: gi.image || '', signature: gi.signature || '',
        is_public: !!gi.is_public, flag: +gi.flag || 1, max_members: +b.request_max_members || 500 }, uids);
      post(g, { type: 13, uids: uids, members: g.members.map(m => memberView(g, m)), group_name: g.name,
        content: u.nickname + '创建了群组' }, u.uid, u.uid);
    }
    const v = groupView(g, u.uid);
    return [200, { gid: g.gid, flag: g.flag, member_count: v.member_count, is_public: g.is_public, group_name: v.name,
      max_members: g.max_members, image: v.image, theOtherUid: v.theOtherUid }];
  },
  join_group(ses, u, b) {
    const g = S.groups[b.gid];
    if (!g) return [404, {}];
    const uids = (b.operand_uids || [u.uid]).map(Number).filter(id => S.users[id] && !isMember(g, id));
    if (g.members.length + uids.length > g.max_members) return [802, {}];
    if (uids.length) joined(g, uids, u);
    return [200, { gid: g.gid, member_count: g.members.length }];
  },
  send_chat(ses, u, b, req) {
    const f = b.message || {}, g = S.groups[f.gid];
    if (!g || !(isMember(g, u.uid))) return [404, {}];
    const text = [f.title, f.content, f.short_content].join(' ');
    if (S.words.some(w => text.includes(w))) return [403, {}];
    const m = store(g, f, u.uid);
    reply(ses, req, 200, { fromRedis: true, mid: m.mid });
    push(audience(g), m);
    return [200, { mid: m.mid, deliver_time: m.deliver_time, send_time: m.send_time }];
  },
  UndoChatMessage(ses, u, b) {
    const f = b.message || {}, g = S.groups[f.gid], list = S.msgs[f.gid] || [];
    const i = list.findIndex(m => m.mid === +f.id);
    if (!g || i < 0) return [404, {}];
    if (list[i].creator.uid !== u.uid) return [403, {}];
    list.splice(i, 1);
    post(g, { type: 33, canceledMids: [+f.id], content: u.nickname + '撤回了一条消息' }, u.uid);
    return [200, { mid: +f.id }];
  },
  DeleteChatMessage(ses, u, b) { // deletes the message from the requester's own view
    const f = b.message || {};
    u.hidden[+f.id] = true;
    const m = { type: 32, gid: +f.gid, deletedMids: [+f.id], mid: next('mid'), deliver_time: now(), creator: brief(u) };
    push([u.uid], m);
    return [200, { mid: +f.id }];
  },
  ClearGroupMessages(ses, u, b) { u.cleared[b.gid] = Math.max(u.cleared[b.gid] || 0, +b.mid || 0); return [200, { gid: b.gid }]; },
  upload_user_action_info() { return [200, {}]; },
  get_reminding_msgs(ses, u) { const r = u.reminds; u.reminds = { add_friend: 0, private_message: 0, receive_comment: 0 }; return [200, { remindingList: [r] }]; },
  get_friends(ses, u) {
    return [200, { users: Object.entries(u.friends).map(([f, t]) => Object.assign(brief(S.users[f]),
      { email: S.users[f].email, phone_number: S.users[f].phone_number, req_time: String(t) })) }];
  },
  delete_friend(ses, u, b) {
    const o = S.users[b.uid];
    if (!o || !u.friends[o.uid]) return [404, {}];
    delete u.friends[o.uid]; delete o.friends[u.uid];
    push([o.uid], { type: 21, gid: 0, friend_uid: u.uid, mid: next('mid'), deliver_time: now(), send_time: now(), creator: brief(u) });
    return [200, { uid: o.uid }];
  },
  get_remarks(ses, u) { return [200, { remarks: Object.entries(u.remarks).map(([uid, remark]) => ({ uid: +uid, remark })) }]; },
  modify_data(ses, u, b) {
    const f = b.userInfo || {};
    if (f.uid && +f.uid !== u.uid) return [403, {}];
    for (const k of ['nickname', 'avatar', 'signature', 'sex', 'birthday', 'email']) if (f[k] !== undefined) u[k] = f[k];
    return [200, { userInfo: brief(u) }];
  },
  track_group(ses, u, b) { return track(u, b, true); },
  remove_group_tracking(ses, u, b) { return track(u, b, false); },
  get_invite_code_info(ses, u, b) { const c = S.codes[b.code]; return c ? [200, inviteView(c)] : [800, {}]; },
  use_invite_code(ses, u, b) {
    const c = S.codes[b.code], g = c && S.groups[c.gid];
    if (!g) return [800, {}];
    if (isMember(g, u.uid)) return [805, { id: g.gid, uid: u.uid, type: '1' }];
    if (g.members.length >= g.max_members) return [802, {}];
    joined(g, [u.uid], u);
    return [200, inviteView(c)];
  },
  // resources
  create_resource(ses, u, b, req) {
    const r = snake(b.resource), rid = next('rid');
    Object.assign(r, { rid, uid: u.uid, add_time: now(), tags: r.tags || [], tag: +r.tag || 0 });
    S.res[rid] = { rid, uid: u.uid, r, comments: [], thumbs: {}, viewers: {}, active: {}, shares: {}, told: { tag: r.tag, shot: r.screenshot_link } };
    reply(ses, req, 200, { fromRedis: true, rid }); // as send_chat: the rid first (the live's creator waits for it), then the stored resource
    return [200, { rid, resource: { rid, addTime: r.add_time, add_time: r.add_time, screenshot_link: r.screenshot_link } }];
  },
  update_resource(ses, u, b) {
    const f = snake(b.resource), x = S.res[f.rid], mask = +b.mask || 0;
    if (!x) return [404, {}];
    if (x.uid !== u.uid) return [403, {}];
    for (const [bit, keys] of MASK) if (mask & bit) for (const k of keys) if (f[k] !== undefined) x.r[k] = k === 'tag' ? +f[k] : k === 'tags' ? f[k] || [] : f[k];
    return [200, { rid: x.rid }];
  },
  share_resource(ses, u, b) {
    const x = S.res[(snake(b.resource)).rid];
    if (!x) return [404, {}];
    const out = [];
    for (const gi of b.groups || []) {
      const g = S.groups[gi.gid];
      if (!g || !isMember(g, u.uid)) continue;
      x.shares[g.gid] = x.shares[g.gid] || String(next('share'));
      out.push({ gid: g.gid, share_rid: x.shares[g.gid] });
    }
    return [200, { share_rids: out }];
  },
  add_tag(ses, u, b) {
    const x = S.res[b.rid];
    if (!x) return [404, {}];
    for (const t of b.tags || []) if (!x.r.tags.includes(t)) x.r.tags.push(t);
    return [200, { rid: x.rid, tags: x.r.tags }];
  },
  get_tag_recommendation(ses, u, b) {
    const count = {}; // the most used tags first; the seed's tags count once
    for (const t of S.tags.concat(...Object.values(S.res).map(x => x.r.tags || []))) count[t] = (count[t] || 0) + 1;
    const all = Object.keys(count).sort((a, c) => count[c] - count[a]), n = +b.item_count || 4, p = Math.max(1, +b.page_num || 1);
    return [200, { tags: all.slice((p - 1) * n, p * n), total_rcd_item_count: all.length }];
  },
  get_resource_info(ses, u, b) {
    const x = S.res[b.rid];
    if (!x) return [404, {}];
    const v = resView(x, u.uid);
    return [200, { uid: x.uid, content: v, message: v, creator: v.creator }];
  },
  register_resource_notification(ses, u, b) {
    const x = S.res[b.rid];
    if (!x) return [404, {}];
    x.active[u.uid] = now();
    x.viewers[u.uid] = x.viewers[u.uid] || x.active[u.uid];
    return [200, { rid: x.rid, viewer_count: Object.keys(x.viewers).length, active_viewer_count: Object.keys(x.active).length }];
  },
  resource_notification(ses, u, b, req) { ses.rooms.set(+b.rid, req.ctx); return [201, { rid: +b.rid }]; }, // then pushes on this ctx
  unregister_resource_notification(ses, u, b) {
    const x = S.res[b.rid];
    if (x) delete x.active[u.uid];
    ses.rooms.delete(+b.rid);
    return [200, { rid: +b.rid }];
  },
  get_resource_chat_room_viewer(ses, u, b) {
    const x = S.res[b.rid];
    if (!x) return [404, {}];
    const t = +b.time || 0, list = Object.entries(x.active).filter(([, at]) => !t || at < t).sort((a, c) => c[1] - a[1]);
    return [200, { users: list.slice(0, +b.count || 10).map(([uid, at]) => Object.assign(brief(S.users[uid]), { addTime: at })) }];
  },
  send_resource_notification(ses, u, b) {
    const x = S.res[b.rid];
    if (!x) return [404, {}];
    const c = b.comment, at = now();
    if (!c) liveChange(x);
    const msg = Object.assign(resView(x, u.uid), c ? {
      action_type: +b.actionType || 0, comment_type: String(c.commentType || 1), creator: brief(u),
      comments: [{ cid: +c.cid || 0, add_time: at, content: c.content, creator: brief(u) }] }
      : { action_type: 0, comment_type: '4', comments: [] }, { deliver_time: at });
    const body = { uid: u.uid, message: msg };
    // to every session in the room, the sender's too: a viewer's own comment and like come back this way
    for (const s of sessions) if (s.rooms.has(x.rid)) send(s, { ctx: s.rooms.get(x.rid), mn: 'resource_notification_result', code: 200, body });
    return [200, body];
  },
  add_resource_thumb(ses, u, b) { return thumb(u, b, true); },
  delete_resource_thumb(ses, u, b) { return thumb(u, b, false); },
  add_resource_comment(ses, u, b) {
    const x = S.res[b.rid];
    if (!x) return [404, {}];
    const c = { cid: next('cid'), add_time: now(), content: String(b.content || ''), uid: u.uid, reply_uid: +b.replyId || 0, status: 0 };
    x.comments.push(c);
    for (const t of new Set([x.uid, c.reply_uid])) {
      if (!S.users[t] || t === u.uid) continue;
      S.users[t].reminds.receive_comment++;
      push([t], Object.assign(resMessage(x, 35, 0), { content: c.content, mid: next('mid'), deliver_time: c.add_time, send_time: c.add_time, creator: brief(u) }));
    }
    return [200, { cid: c.cid, add_time: c.add_time, rid: x.rid }];
  },
  get_resource_comments(ses, u, b) {
    const x = S.res[b.rid];
    if (!x) return [404, { comments: [] }];
    const e = +b.end_time || Infinity, list = x.comments.filter(c => c.add_time <= e && c.add_time > (+b.start_time || 0) && c.cid > (+b.start_cid || 0));
    return [200, { comments: list.slice(-(+b.rowCount || 20)).map(c => commentView(x, c)) }];
  },
  delete_resource_comment(ses, u, b) {
    const x = S.res[b.rid], i = x ? x.comments.findIndex(c => c.cid === +b.cid) : -1;
    if (i < 0) return [404, {}];
    if (x.comments[i].uid !== u.uid && x.uid !== u.uid) return [403, {}];
    x.comments.splice(i, 1);
    return [200, { cid: +b.cid }];
  },
};
M.UndoPrivateGroupMessage = M.UndoChatMessage;
const MASK = [[0x1, ['status']], [0x10, ['title']], [0x20, ['content']], [0x40, ['short_content']], [0x80, ['link']],
  [0x100, ['file_size']], [0x2000, ['media_duration']], [0x4000, ['width']], [0x8000, ['height']], [0x10000, ['longitude']],
  [0x20000, ['latitude']], [0x40000, ['shot_time']], [0x80000, ['tag']], [0x100000, ['screenshot_link', 'screenshot_width', 'screenshot_height']],
  [0x4000000, ['tags']], [0x8000000, ['screen_mode']]];
function thumb(u, b, add) {
  const x = S.res[b.rid];
  if (!x) return [404, {}];
  if (add) x.thumbs[u.uid] = x.thumbs[u.uid] || now(); else delete x.thumbs[u.uid];
  const n = Object.keys(x.thumbs).length;
  return [200, { rid: x.rid, add_time: x.thumbs[u.uid] || 0, thumb_up_count: n, thumbup_count: n, tracker_count: trackerCount(x.uid) }];
}
function track(u, b, on) {
  const g = S.groups[b.gid];
  if (!g) return [404, {}];
  if (on) g.trackers[u.uid] = now(); else delete g.trackers[u.uid];
  return [200, { gid: g.gid, tracker_count: Object.keys(g.trackers).length }];
}
function joined(g, uids, by) {
  for (const id of uids) addMember(g, id);
  post(g, { type: 13, uids, members: g.members.filter(m => uids.includes(m.uid)).map(m => memberView(g, m)), group_name: g.name,
    content: uids.map(id => S.users[id].nickname).join(',') + '加入了群组' }, by.uid);
}
function inviteView(c) {
  const g = S.groups[c.gid] || {};
  return { id: c.id, code: c.code, gid: c.gid, group_name: g.name, group_image: g.image, creator_uid: String(c.creator_uid),
    create_time: String(c.create_time), tracker_count: String(Object.keys(g.trackers || {}).length), type: 'GROUP' };
}

// ---------------------------------------------------------------- NJS transport
function send(ses, msg) {
  const json = JSON.stringify(msg);
  ses.sock.emit('videbonjs10', ses.enc && !CFG.plain ? encrypt(ses.key, ses.iv, json) : msg);
}
const reply = (ses, req, code, body, mn) => send(ses, { ctx: req.ctx, mn: mn || req.mn + '_result', code, body });
function login(ses, req) {
  const u = findUser(String((req.body || {}).login_name || ''));
  if (!u) return reply(ses, req, 900, {});
  if (u.status === 1) return reply(ses, req, 901, {});
  if (u.status === 2) return reply(ses, req, 902, {});
  const iv = crypto.randomBytes(16).toString('hex'), sessionKey = crypto.randomBytes(16).toString('hex');
  Object.assign(ses, { uid: u.uid, key: sessionKey, iv, enc: false, online: false });
  S.keys[u.uid] = { key: sessionKey, iv };
  log('njs login', u.uid, u.login_name);
  reply(ses, req, 200, { user_info: userInfo(u, iv), A: encrypt(u.pwd, iv, JSON.stringify({ session_key: sessionKey })),
    B: { uid: u.uid, login_time: now() } });
}
function onNjs(ses, raw) {
  let req;
  try {
    let text = typeof raw === 'string' ? raw : JSON.stringify(raw);
    if (!text.startsWith('{') && ses.key) { text = decrypt(ses.key, ses.iv, text); ses.enc = true; }
    req = JSON.parse(text);
  } catch (e) { return log('njs: unreadable message', String(raw).slice(0, 80)); }
  if (ses.muted) return log('njs muted <-', req.mn); // a dead connection (test hook _test/mute)
  const failing = S.failing[req.mn]; // a server fault on the next call of this method (test hook _test/fail)
  if (failing && req.mn !== 'login') { delete S.failing[req.mn]; return reply(ses, req, failing, {}); }
  const u = S.users[ses.uid], fn = M[req.mn];
  req.body = req.body || {};
  log('njs <-', req.mn, req.ctx, u ? u.uid : '-');
  if (req.mn === 'login') return login(ses, req);
  if (!u) return reply(ses, req, 401, {});
  if (!fn) return reply(ses, req, 404, { error: 'unknown method ' + req.mn });
  let out;
  try { out = fn(ses, u, req.body, req); } catch (e) { log('njs error', req.mn, e); out = [500, {}]; }
  if (out) reply(ses, req, out[0], out[1], out[2]);
}

// ---------------------------------------------------------------- VCM push
function publish(uid, m) {
  for (const d of devices) {
    if (d.uid !== uid) continue;
    const k = S.keys[uid], text = JSON.stringify({ msgcount: ++d.count, content: m.creator.nickname + ': ' + (m.title || m.content || '') });
    d.sock.emit('publishmsg', k ? encrypt(k.key, k.iv, text) : text);
  }
}
function onVcm(sock) {
  const d = { sock, uid: 0, count: 0 }, parse = s => { try { return typeof s === 'string' ? JSON.parse(s) : s || {}; } catch (e) { return {}; } };
  const result = (ev, code) => sock.emit(ev + '_result', JSON.stringify({ returncode: code, vcmserver: 'http://' + sock.handshake.headers.host }));
  for (const ev of ['register', 'restore']) sock.on(ev, s => {
    const u = S.users[parse(s).uid];
    if (u) { d.uid = u.uid; d.via = ev; devices.add(d); }
    log('vcm', ev, u ? u.uid : '-');
    result(ev, u ? 200 : 404);
  });
  sock.on('unregister', () => { devices.delete(d); d.count = 0; result('unregister', 200); });
  sock.on('disconnect', () => devices.delete(d));
}

// ---------------------------------------------------------------- HTTP
function readBody(req) {
  return new Promise(res => { const parts = []; req.on('data', c => parts.push(c)); req.on('end', () => res(Buffer.concat(parts))); });
}
function multipart(buf, type) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(type), parts = [];
  if (!m) return parts;
  const sep = Buffer.from('--' + (m[1] || m[2]).trim());
  for (let i = buf.indexOf(sep); i >= 0;) {
    const h = buf.indexOf('\r\n\r\n', i), n = buf.indexOf(Buffer.concat([Buffer.from('\r\n'), sep]), h);
    if (h < 0 || n < 0) break;
    const head = buf.slice(i + sep.length, h).toString();
    parts.push({ name: (/\bname="([^"]*)"/.exec(head) || [])[1], filename: (/filename="([^"]*)"/.exec(head) || [])[1], data: buf.slice(h + 4, n) });
    i = n + 2;
  }
  return parts;
}
function params(req, url, body) {
  const p = Object.fromEntries(url.searchParams), type = req.headers['content-type'] || '';
  if (type.includes('multipart/')) for (const part of multipart(body, type)) { if (part.filename === undefined) p[part.name] = part.data.toString(); }
  else if (body.length && !type.includes('octet-stream')) Object.assign(p, Object.fromEntries(new URLSearchParams(body.toString())));
  return p;
}
const TYPES = { '.m3u8': 'application/vnd.apple.mpegurl', '.ts': 'video/mp2t', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg',
  '.png': 'image/png', '.mp4': 'video/mp4', '.apk': 'application/vnd.android.package-archive', '.zip': 'application/zip' };
function json(res, code, obj) { res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8' }); res.end(JSON.stringify(obj)); }
function serveFile(res, file, root = CFG.data) {
  if (!file.startsWith(root) || !fs.existsSync(file) || !fs.statSync(file).isFile()) return json(res, 404, { message: 'not found' });
  res.writeHead(200, { 'Content-Type': TYPES[path.extname(file).toLowerCase()] || 'application/octet-stream', 'Content-Length': fs.statSync(file).size });
  fs.createReadStream(file).pipe(res);
}
const newer = (a, b) => { // dotted version a > b
  const x = String(a || '0').split('.').map(Number), y = String(b || '0').split('.').map(Number);
  for (let i = 0; i < Math.max(x.length, y.length); i++) if ((x[i] || 0) !== (y[i] || 0)) return (x[i] || 0) > (y[i] || 0);
  return false;
};
const loginName = (zone, phone) => (String(zone || '86') === '86' ? String(phone) : zone + '+' + phone);

const PHP = {
  'app_activate.php'(p) { S.activations.push({ deviceId: p.deviceId, latitude: p.latitude, longitude: p.longitude, time: now() }); return { result: 1 }; },
  'get_verify_code.php'(p) {
    if (!p.phone_number) return { result: '0' };
    const code = String(crypto.randomInt(100000, 1000000)), token = crypto.randomBytes(8).toString('hex');
    S.verify[token] = { zone: String(p.zone || '86'), phone: String(p.phone_number), code };
    log(`[sms] verify code for +${p.zone || '86'} ${p.phone_number}: ${code}`); // no SMS can be sent
    return { result: findUser(loginName(p.zone, p.phone_number)) ? '2' : '1', register_token: token }; // 2: has an account (password reset)
  },
  'register.php'(p) {
    const v = S.verify[p.register_token], name = loginName(p.zone, p.phone_number);
    if (!v || v.code !== String(p.code) || v.phone !== String(p.phone_number) || !p.password) return { result: 0 };
    delete S.verify[p.register_token];
    const old = findUser(name);
    if (old) { old.pwd = String(p.password); log('password set', old.uid, name); return { result: old.uid }; } // forgotten password
    const u = addUser({ login_name: name, zone: v.zone, phone_number: v.phone, pwd: String(p.password), nickname: v.phone });
    log('registered', u.uid, name);
    return { result: u.uid };
  },
  'third_register.php'(p) {
    const third = 'third:' + p.type + ':' + p.id;
    const u = findUser(third) || addUser({ login_name: third, third, pwd: String(p.password || ''), nickname: p.nickname || third, avatar: p.avatar || '' });
    return { result: String(u.uid), message: u.pwd };
  },
  'get_resource_info.php'(p) {
    const x = S.res[p.rid];
    if (!x) return null;
    const v = camel(resView(x, 0));
    return Object.assign(v, { content: x.r.link || x.r.content, isThumbuped: false, resourceTag: String(x.r.tag || 0), resourceType: x.r.resource_type,
      addTime: x.r.add_time, creator: camel(brief(S.users[x.uid])) });
  },
  'get_resource_comment.php'(p) {
    const x = S.res[p.rid];
    if (!x) return [];
    const e = +p.end_time || Infinity, list = x.comments.filter(c => c.add_time <= e && c.add_time > (+p.start_time || 0) && c.cid > (+p.start_cid || 0));
    return list.slice(-(+p.rowCount || 1000)).map(c => ({ cid: c.cid, addTime: c.add_time, content: c.content, status: c.status,
      operator: camel(brief(S.users[c.uid])), replyer: camel(brief(S.users[c.reply_uid])) }));
  },
  'chkUp.php'(p, req) { // the app's check carries both versions: a newer app first, else the newer web package
    const check = web => { const up = S.updates[web ? 'web' : 'app'] || {}, cur = up.ver || (web ? CFG.webVersion : CFG.appVersion); // up: published by _test/update
      return { web, up, cur, hasNew: newer(cur, web ? p.webVer : p.appVer) }; };
    const app = check(false), { web, up, cur, hasNew } = p.verType !== 'web' && app.hasNew ? app : check(true);
    const file = web ? 'WebContent-' + cur + '.zip' : 'alvotro-' + cur + '.apk';
    return { message: { hasNew, ver: cur, type: web ? 'web' : 'app', link: hasNew ? 'http://' + req.headers.host + '/update/' + file : '',
      note: hasNew ? 'Version ' + cur : '', store: null, isForced: !!up.forced } };
  },
  'report_info.php'(p) { S.reports.push(Object.assign({ time: now() }, p)); return { result: true }; },
  'app_config.php'(p) { return { aec_delay: S.aec[String(p.model || '').toLowerCase()] || null }; },
};

async function onPhp(req, res) {
  const url = new URL(req.url, 'http://' + (req.headers.host || 'localhost')), name = url.pathname.replace(/^\/+/, '');
  const body = await readBody(req), p = params(req, url, body);
  log('php', req.method, url.pathname);
  if (name === 'mfr/upload_mobile.php') { // multipart: one file part; answers the URL it is served at
    const part = multipart(body, req.headers['content-type'] || '').find(x => x.filename !== undefined);
    if (!part) return json(res, 200, { result: 0, message: '文件上传出错' });
    const ext = (path.extname(part.filename || '') || (p.type === 'video' ? '.mp4' : '.jpg')).toLowerCase();
    const file = crypto.randomBytes(8).toString('hex') + ext;
    fs.mkdirSync(path.join(CFG.data, 'files'), { recursive: true });
    fs.writeFileSync(path.join(CFG.data, 'files', file), part.data);
    return json(res, 200, { result: 1, message: 'http://' + req.headers.host + '/files/' + file });
  }
  const sized = /^(files\/.+)_\d+_\d+\.png$/.exec(name); // a size of a stored image (StringUtils.getImageSize): served unresized
  if (sized && !fs.existsSync(path.join(CFG.data, path.normalize(name)))) return serveFile(res, path.join(CFG.data, path.normalize(sized[1])));
  if (name.startsWith('files/') || name.startsWith('update/')) return serveFile(res, path.join(CFG.data, path.normalize(name)));
  if (name.startsWith('avatars/')) return serveFile(res, path.join(__dirname, path.normalize(name)), path.join(__dirname, 'avatars')); // the seed users' pictures
  // ---- test-only hooks (used by com.alvotro.testsupport.StandInServer); the app never calls them
  if (name === '_test/verify_code') {
    const v = Object.values(S.verify).reverse().find(x => x.phone === p.phone && (!p.zone || x.zone === p.zone));
    return json(res, v ? 200 : 404, { code: v ? v.code : null });
  }
  if (name === '_test/reset') { load(); return json(res, 200, { result: 1 }); }
  if (name === '_test/user') { // ?uid=[&status=1 frozen|2 deleted]: the account's status and whether a session of it is logged in
    const u = S.users[p.uid];
    if (u && p.status !== undefined) u.status = +p.status;
    return json(res, u ? 200 : 404, u ? { status: u.status, online: [...sessions].some(x => x.uid === u.uid && x.online) } : {});
  }
  if (name === '_test/update') { // publishes the request body as the app (type=app) or web (type=web) package of version ver
    const web = p.type === 'web', file = web ? 'WebContent-' + p.ver + '.zip' : 'alvotro-' + p.ver + '.apk';
    fs.mkdirSync(path.join(CFG.data, 'update'), { recursive: true });
    fs.writeFileSync(path.join(CFG.data, 'update', file), body);
    S.updates[web ? 'web' : 'app'] = { ver: p.ver, forced: p.forced === '1' };
    return json(res, 200, { result: 1 });
  }
  if (name === '_test/fail') { S.failing[p.mn] = +p.code || 500; return json(res, 200, { result: 1 }); } // the next p.mn answers p.code
  if (name === '_test/mute') { // the user's open NJS connections go dead: messages are dropped, nothing answers
    for (const ses of sessions) if (ses.uid === +p.uid) ses.muted = true;
    return json(res, 200, { result: 1 });
  }
  if (name === '_test/remind') { // a friend request (add_friend), news (private_message) or comment (receive_comment) for uid
    const u = S.users[p.uid], type = { add_friend: 19, private_message: 20, receive_comment: 35 }[p.kind];
    if (!u || !type) return json(res, 404, {});
    u.reminds[p.kind]++;
    push([u.uid], { type, gid: 0, mid: next('mid'), deliver_time: now(), send_time: now(), creator: brief(S.users[p.from]) });
    return json(res, 200, u.reminds);
  }
  if (name === '_test/activations') return json(res, 200, S.activations);
  if (name === '_test/keys') return json(res, S.keys[p.uid] ? 200 : 404, S.keys[p.uid] || {}); // uid's NJS session key and iv (publishmsg is encrypted with them)
  if (name === '_test/devices') return json(res, 200, [...devices].map(d => ({ uid: d.uid, via: d.via }))); // registered push devices, by register or restore
  if (name === '_test/vcm_drop') { for (const d of devices) if (d.uid === +p.uid) d.sock.disconnect(true); return json(res, 200, { result: 1 }); } // uid's push connections break
  // ---- end of test-only hooks
  const fn = PHP[name], out = fn && fn(p, req);
  if (!fn || out === null) return json(res, 404, { message: 'not found' });
  json(res, 200, out);
}

function livePlaylist(id) {
  const l = S.live[id], dir = path.join(CFG.data, 'upl', id);
  const top = Math.max(1, ...l.segs.map(s => Math.ceil(s.dur)));
  const text = ['#EXTM3U', '#EXT-X-VERSION:3', '#EXT-X-TARGETDURATION:' + top, '#EXT-X-MEDIA-SEQUENCE:0']
    .concat(...l.segs.map(s => ['#EXTINF:' + s.dur.toFixed(3) + ',', s.file]), l.ended ? ['#EXT-X-ENDLIST'] : []).join('\n') + '\n';
  fs.mkdirSync(dir, { recursive: true });
  fs.writeFileSync(path.join(dir, 'live.m3u8'), text);
}
const liveOf = id => (S.live[id] = S.live[id] || { segs: [], ended: false });
function addSegment(id, file, dur) { // a segment sent again under its name (a resumed upload) replaces the first
  const segs = liveOf(id).segs, i = segs.findIndex(s => s.file === file);
  segs.splice(i < 0 ? segs.length : i, i < 0 ? 0 : 1, { file, dur });
}
const safe = s => path.basename(String(s || ''));

async function onStream(req, res) { // a target may start with "//" (server URL ending in "/" + "/zero_delay/..."): a path, not a host
  const url = new URL('http://' + (req.headers.host || 'localhost') + req.url), p = Object.fromEntries(url.searchParams);
  const name = url.pathname.replace(/^\/+/, ''), id = safe(p.id);
  log('stm', req.method, url.pathname, p.id || '');
  if (name === 'p/server_info.php') { // the upload server: stm02.<domain of this host>, on this port
    const host = (req.headers.host || '').split(':')[0];
    return json(res, 200, { server: process.env.STUB_UPLOAD_HOST || host.replace(/^[^.]+/, 'stm02'), port: req.socket.localPort });
  }
  if (name === 'upload_file') { // one live segment per request; "duration" (ms) in query, header or trailer
    const body = await readBody(req);
    if (!id) return json(res, 400, { result: 0 });
    const file = safe(p.file || req.headers['x-file-name']) || 'seg' + liveOf(id).segs.length + '.ts';
    fs.mkdirSync(path.join(CFG.data, 'upl', id), { recursive: true });
    fs.writeFileSync(path.join(CFG.data, 'upl', id, file), body);
    const ms = +(p.duration || req.headers.duration || req.trailers.duration || 0);
    if (p.m3u8 === '1') { addSegment(id, file, ms / 1000); livePlaylist(id); }
    return json(res, 200, { result: 1, file, size: body.length });
  }
  if (name === 'p/update_m3u8.php' || name === 'zero_delay/update_m3u8.php') {
    await readBody(req);
    if (!id) return json(res, 400, { result: 0 });
    const l = liveOf(id);
    if (p.act === 'end_delete') { fs.rmSync(path.join(CFG.data, 'upl', id), { recursive: true, force: true }); delete S.live[id]; }
    else {
      if (p.act === 'end') l.ended = true;
      else if (p.file_name) addSegment(id, safe(p.file_name), +p.duration || 0);
      livePlaylist(id);
    }
    return json(res, 200, { result: 1 });
  }
  if (name.startsWith('upl/')) return serveFile(res, path.join(CFG.data, path.normalize(name)));
  json(res, 404, { message: 'not found' });
}

// ---------------------------------------------------------------- start
function listen(port, handler, io) {
  const srv = http.createServer((req, res) => handler(req, res).catch(e => { log('error', e); json(res, 500, { message: String(e) }); }));
  if (io) new Server(srv, { allowEIO3: true, cors: { origin: true } }).on('connection', io);
  srv.listen(port, CFG.host, () => log('listening on', CFG.host + ':' + port));
  return srv;
}
const none = async (req, res) => { if (!res.headersSent) json(res, 404, { message: 'not found' }); };
load();
fs.mkdirSync(CFG.data, { recursive: true });
log('data in', CFG.data, '| app version', CFG.appVersion, '| web version', CFG.webVersion);
listen(20000, none, sock => {
  const ses = { sock, uid: 0, receive: new Set(), rooms: new Map() };
  sessions.add(ses);
  sock.on('videboc10', raw => onNjs(ses, raw));
  sock.on('disconnect', () => {
    sessions.delete(ses);
    for (const rid of ses.rooms.keys()) if (S.res[rid] && ![...sessions].some(s => s.uid === ses.uid && s.rooms.has(rid))) delete S.res[rid].active[ses.uid];
  });
});
listen(20001, none, onVcm);
listen(18080, onPhp);
listen(8008, onStream);
