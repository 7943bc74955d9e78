/*
 * The answer page. It talks to the app through window.slClient.h5CallNative(url): what follows
 * the first "=" of the url is Base64 of {callback, params: {type, result}}, result being Base64
 * JSON. Replies come through the named callback as Base64 of {code, msg, path, result}, result
 * again Base64 JSON.
 *   #/answer?type=N  questions (AnswerQuestion 0), hand in (1), close (2), report a question (5)
 *   #/answer?type=2  one answer record (QuestionRecord 3, or AnswerQuestion 3 on the lock page)
 *   #/loading        the questions could not be loaded; "Loading" asks for them again
 */
(function () {
    var app = document.getElementById('app');
    var pageType = 1;
    var questions = [];
    var lockConfig = null;
    var startMs = 0;

    function encode(text) {
        return btoa(unescape(encodeURIComponent(text)));
    }

    function decode(b64) {
        return decodeURIComponent(escape(atob(b64)));
    }

    function callNative(path, type, data, callback) {
        var params = {type: type};
        if (data !== undefined) {
            params.result = encode(JSON.stringify(data));
        }
        var message = encode(JSON.stringify({callback: callback || '', params: params}));
        // without its "=" padding the message is all that follows the first "="
        window.slClient.h5CallNative('slclient://native/' + path + '?params=' + message.replace(/=+$/, ''));
    }

    function reply(b64) {
        var bean = JSON.parse(decode(b64));
        bean.data = bean.result ? JSON.parse(decode(bean.result)) : null;
        return bean;
    }

    function esc(value) {
        return value === null || value === undefined ? '' : String(value)
            .replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
    }

    function num(value) {
        var n = parseInt(value, 10);
        return isNaN(n) ? null : n;
    }

    function pad(n) {
        return n < 10 ? '0' + n : '' + n;
    }

    function formatTime(d) {
        return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' '
            + pad(d.getHours()) + ':' + pad(d.getMinutes()) + ':' + pad(d.getSeconds());
    }

    function letters(q) {
        var list = [];
        'ABCDE'.split('').forEach(function (l) {
            if (q['option' + l]) {
                list.push(l);
            }
        });
        return list;
    }

    function byId(id) {
        return document.getElementById(id);
    }

    function closeButton() {
        return pageType === 1 ? '' : '<button class="plain" id="close">关闭</button>';
    }

    function bindClose() {
        if (byId('close')) {
            byId('close').onclick = function () {
                callNative('AnswerQuestion', 2);
            };
        }
    }

    /* ---------- answering ---------- */

    function showAnswer() {
        app.innerHTML = '<p class="tip">题目加载中…</p>';
        callNative('AnswerQuestion', 0, undefined, 'onQuestions');
    }

    window.onQuestions = function (b64) {
        var bean = reply(b64);
        questions = (bean.data && bean.data.questionList) || [];
        lockConfig = bean.data && bean.data.lockConfig;
        if (bean.code !== 200 || questions.length === 0) {
            callNative('ErrorPage', 1000);
            return;
        }
        startMs = Date.now();
        var html = '<h1>答题解锁</h1>';
        if (lockConfig && lockConfig.goal) {
            html += '<p class="tip">得分达到 ' + esc(lockConfig.goal) + ' 分即可解锁</p>';
        }
        questions.forEach(function (q, i) {
            html += '<div class="card"><div class="topic">' + (i + 1) + '. ' + esc(q.topic) + '</div>';
            var ls = letters(q);
            if (ls.length) {
                ls.forEach(function (l) {
                    html += '<label><input type="radio" name="q' + i + '" value="' + l + '"> '
                        + l + '. ' + esc(q['option' + l]) + '</label>';
                });
            } else {
                html += '<input type="text" id="q' + i + '" placeholder="请输入答案">';
            }
            html += '</div>';
        });
        html += '<p class="tip wrong" id="hint"></p><button id="submit">提交答案</button>' + closeButton();
        app.innerHTML = html;
        byId('submit').onclick = submit;
        bindClose();
    };

    function answerOf(q, i) {
        if (letters(q).length) {
            var checked = document.querySelector('input[name="q' + i + '"]:checked');
            return checked ? checked.value : '';
        }
        return byId('q' + i).value.trim();
    }

    function submit() {
        var list = [];
        var right = 0;
        var missing = false;
        questions.forEach(function (q, i) {
            var result = answerOf(q, i);
            var ok = letters(q).length ? result === String(q.labelAnswer).toUpperCase() : result === q.pureAnswer;
            if (!result) {
                missing = true;
            }
            if (ok) {
                right++;
            }
            list.push({
                id: q.id, imgBaseUrl: q.imgBaseUrl, options: num(q.options), topic: q.topic,
                optionA: q.optionA, optionB: q.optionB, optionC: q.optionC, optionD: q.optionD,
                optionE: q.optionE, pureAnswer: q.pureAnswer, labelAnswer: q.labelAnswer,
                parsing: q.parsing, type: num(q.type), level: num(q.level), gradeId: num(q.gradeId),
                subjectId: num(q.subjectId), year: q.year, knowledge: q.knowledge, result: result,
                resultFlag: ok, showLevel: num(q.showLevel), showGradeld: num(q.showGradeId),
                platform: num(q.platform)
            });
        });
        if (missing) {
            byId('hint').textContent = '请完成全部题目后再提交';
            return;
        }
        var score = Math.floor(right * 100 / list.length);
        callNative('AnswerQuestion', 1, {
            score: String(score),
            startTime: formatTime(new Date(startMs)),
            time: String(Math.round((Date.now() - startMs) / 1000)),
            questionList: list
        });
        var html = '<h1>本次得分：' + score + ' 分</h1>';
        list.forEach(function (q, i) {
            html += marked(q, i, true);
        });
        html += '<button id="again">再答一次</button>' + closeButton();
        app.innerHTML = html;
        byId('again').onclick = function () {
            location.reload();
        };
        bindClose();
        list.forEach(function (q, i) {
            byId('report' + i).onclick = function () {
                report(q, i);
            };
        });
    }

    /* one answered question, marked; with a link to report it when reportable */
    function marked(q, i, reportable) {
        var ls = letters(q);
        var html = '<div class="card"><div class="topic">' + (i + 1) + '. ' + esc(q.topic) + '</div>';
        ls.forEach(function (l) {
            html += '<div>' + l + '. ' + esc(q['option' + l]) + '</div>';
        });
        html += '<div class="small ' + (q.resultFlag ? 'right">回答正确' : 'wrong">回答错误') + '，你的答案：'
            + esc(q.result) + '</div>';
        html += '<div class="small">正确答案：' + esc(ls.length ? q.labelAnswer : q.pureAnswer) + '</div>';
        if (q.parsing) {
            html += '<div class="small">解析：' + esc(q.parsing) + '</div>';
        }
        if (reportable) {
            html += '<div id="box' + i + '"><a href="javascript:void(0)" id="report' + i + '">题目报错</a></div>';
        }
        return html + '</div>';
    }

    function report(q, i) {
        var box = byId('box' + i);
        box.innerHTML = '<textarea id="text' + i + '" rows="2" placeholder="请描述题目的问题"></textarea>'
            + '<button class="plain" id="send' + i + '">提交报错</button>';
        byId('send' + i).onclick = function () {
            callNative('AnswerQuestion', 5, {
                questionId: q.id,
                questionPlatform: q.platform,
                description: byId('text' + i).value.trim()
            });
            box.innerHTML = '<p class="small">已提交，感谢反馈</p>';
        };
    }

    /* ---------- one answer record ---------- */

    function showRecord() {
        app.innerHTML = '<p class="tip">答题记录加载中…</p>';
        // AnswerRecordActivity's bridge answers the first, the lock page's bridge the second
        callNative('QuestionRecord', 3, undefined, 'onRecord');
        callNative('AnswerQuestion', 3, undefined, 'onRecord');
    }

    function names(list, ids) {
        var wanted = String(ids || '').split(',');
        return (list || []).filter(function (x) {
            return wanted.indexOf(String(x.id)) >= 0;
        }).map(function (x) {
            return x.name;
        }).join('、');
    }

    window.onRecord = function (b64) {
        var bean = reply(b64);
        var data = bean.data || {};
        var record = data.record;
        if (bean.code !== 200 || !record) {
            app.innerHTML = '<p class="tip">' + esc(bean.msg || '加载失败') + '</p><button id="retry">重新加载</button>'
                + closeButton();
            byId('retry').onclick = function () {
                callNative('ErrorPage', 1000);
            };
            bindClose();
            return;
        }
        var html = '<h1>答题记录</h1><div class="card">'
            + '<div>得分：' + esc(record.score) + ' 分</div>'
            + '<div>用时：' + esc(record.time) + ' 秒</div>'
            + '<div>年级：' + esc(names(data.gradeList, record.gradeId)) + '</div>'
            + '<div>科目：' + esc(names(data.subjectList, record.subjectIds)) + '</div>'
            + '<div>开始时间：' + esc(record.startTime) + '</div>'
            + '<div>' + (String(record.status) === '1' ? '已解锁' : '未解锁') + '</div></div>';
        (record.questionList || []).forEach(function (q, i) {
            html += marked(q, i, false);
        });
        app.innerHTML = html + closeButton();
        bindClose();
    };

    /* ---------- questions could not be loaded ---------- */

    function showLoading() {
        app.innerHTML = '<p class="tip">题目加载失败，请检查网络后重试</p><button id="retry">重新加载</button>';
        byId('retry').onclick = function () {
            callNative('Loading', 0);
        };
    }

    function route() {
        var hash = location.hash || '';
        var m = /type=(\d+)/.exec(hash);
        pageType = m ? parseInt(m[1], 10) : 1;
        if (hash.indexOf('#/loading') === 0) {
            showLoading();
        } else if (pageType === 2) {
            showRecord();
        } else {
            showAnswer();
        }
    }

    window.addEventListener('hashchange', route);
    route();
})();
