/*
 * Turns an EpgProgram into rows of cards for a Leanback details screen. buildRows yields the
 * people rows (cast from getActors, crew from getCrew). When AppConfig demo mode and demo data are
 * both on, it also adds fixed trailer, review, sample-cast and recommendation rows. buildInfoRows
 * gathers the tags, links and stills rows. Every row is made by createListRow or createHeaderRow,
 * which copy the given items into an ArrayObjectAdapter bound to the caller's CardPresenter;
 * collectTags feeds createTagsRow, and reviewSamples hands out the same six reviews the demo
 * review row shows.
 */
package team.anterra.player.epg;

import android.content.Context;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.AppConfig;
import team.anterra.player.drawing.BrowseRow;
import team.anterra.player.cards.ActorItem;
import team.anterra.player.cards.ShowItem;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.cards.ScreenshotItem;
import team.anterra.player.cards.TagItem;
import team.anterra.player.cards.TagItem.TagKind;
import team.anterra.player.cards.TrailerItem;
import team.anterra.player.cards.UrlItem;
import team.anterra.player.cards.UserReviewItem;
import team.anterra.player.cards.ReviewItem;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.CapsUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Static helpers only; the class holds no fields, so calls share no state and can come in any
 * order.
 */
public class DetailRows {
    /**
     * Rows come out in a fixed order: trailers, reviews, actors, creators, recommendations, with
     * any empty or disabled row left out. With demo off and a program that has two actors and no
     * crew, the result is one row holding two cards. A null program is allowed here and simply
     * yields no people cards.
     */
    public static ArrayList<ListRow> buildRows(Context context, EpgProgram program, CardPresenter cardPresenter) {
        ArrayList<ListRow> rows = new ArrayList<ListRow>();

        // Both the demo mode and the demo data flags must be on; either alone leaves the trailer
        // row out. Each trailer card gets only a title and an image URL.
        if (AppConfig.isDemoModeEnabled() && AppConfig.isDemoDataEnabled()) {
            ArrayList<MediaItem> list = new ArrayList<MediaItem>();
            list.add(new TrailerItem("Трейлер 1", "https://image.tmdb.org/t/p/w533_and_h300_bestv2/A30ZqEoDbchvE7mCZcSp6TEwB1Q.jpg"));
            list.add(new TrailerItem("Трейлер 2", "https://v1.popcornnews.ru/upload/_500_600_80_RO5uZ2.jpg"));

            rows.add(createListRow(CapsUtils.maybeUpperCaseText(context, "Трейлеры"), list, cardPresenter));
        }

        // Same two-flag gate as the trailers. The review texts and scores here are duplicated
        // literally in reviewSamples, so editing one set leaves the other unchanged.
        if (AppConfig.isDemoModeEnabled() && AppConfig.isDemoDataEnabled()) {
            ArrayList<MediaItem> list = new ArrayList<MediaItem>();
            list.add(new UserReviewItem("Viewer101", "Скандинавская Санта-Барбара. Расскажу почему сериал Викинги оставил о себе двойственное впечатление-восторгов не вызвал,но и тапками закидывать не спешу..Любителям скандинавского типажа брутальных мужчин и женщин-амазонок--вэлком!!(скрины) Исторические сериалы-моя слабость! Средневековье так и манит своими тайнами,героями того времени,своей опасностью,своим миром.Они не такие как мы..Мир у них кровав,жесток,но справедлив.))) У меня уже есть подборка отзывов на неплохие исторические сериалы ,которые,не смотря на то что пересмотрены до ..." , 2 ));
            list.add(new UserReviewItem("Анна Иванова","Великолепный сериал!! Это не урок истории по древнему миру, это ФИЛЬМ! Фильм, который буквально заставил окунуться во тьму древних времен. Главное — не 100% схожесть костюмов, причесок, а атмосфера, которую передает фильм и ты буквально окунаешься в те времена, события, в ту мрачную эпоху, туда, где жизнь человеческая ничего не стоила и порой по времени равнялась жизни мотылька.", 5));
            list.add(new UserReviewItem("Critic42","Лучший сериал о Скандинавии с высоченным рейтингом....Да ладно, с чего вдруг ???", 1));
            list.add(new UserReviewItem("SomeViewer","Суровые викинги покоряют планету, а Один им в этом помогает!", 5));
            list.add(new UserReviewItem("Иван Петров","Не буду писать ни про историческую правду, ни про игру актеров. Впрочем. какое такое мастерство можно рассмотреть, если по сути главная героиня фильма -льющаяся рекой кровь. Всё замешано на крови — власть, любовь. честь, благосостояние, сама жизнь. От этого обилия кровавых сцен начинает тошнить довольно скоро", 4));
            list.add(new UserReviewItem("Пётр Сидоров","Согласен с предыдущим рецензентом. снято красиво, актеры неплохие, но какая же муть в сценарии. Треш, угар и псевдоисторичность. Одно строительство дракара новой конструкции в глуши чего стоит. при этом дракар тогда баснословно дорог и трудоемок. 1 человек строил его наверное лет 10", 4));

            rows.add(createListRow(CapsUtils.maybeUpperCaseText(context, "Отзывы"), list, cardPresenter));
        }

        // region Actors Row
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();

        // A null program skips the loop, leaving the list empty so the demo fallback below can
        // fill it.
        if (program != null) {
            // Each cast member becomes a card whose role line is the fixed localized actor string,
            // not a per-person role; name, description and photo URL are passed through as stored
            // in CastMember.
            for (CastMember member : program.getActors()) {
                list.add(new ActorItem(member.name, context.getString(R.string.actor), member.description, member.photoUrl));
            }
        }

        // The demo cast is added only when the program gave no actors, so real data wins over
        // samples even with demo mode on. The empty-list test sits between the two flag checks,
        // but all three conditions must hold.
        if (AppConfig.isDemoModeEnabled() && list.isEmpty() && AppConfig.isDemoDataEnabled()) {
            list.add(new ActorItem("Alex Høgh Andersen", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/wqtvSvC80cSbFCExptqC2s1DZO5.jpg"));
            list.add(new ActorItem("Katheryn Winnick", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/k5bAyHknFqwRoFGc1Pmh7JAffWj.jpg"));
            list.add(new ActorItem("Alexander Ludwig", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/oqhDHWdyD5ZSkZnulVQc9e24KE4.jpg"));
            list.add(new ActorItem("Jordan Patrick Smith", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/hojSqFG4889Mi81FaarYF47cTDY.jpg"));
            list.add(new ActorItem("Josefin Asplund", "Актер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w138_and_h175_face/2Tj6Vh61rZYXiMYUVatnuNJ7ekG.jpg"));
        }

        // No row is added for an empty list, so a program without cast and with demo off has no
        // actors row. People rows go through createHeaderRow and are BrowseRow instances;
        // BrowseRow must be a ListRow, since it goes into the same list as the other rows.
        if (!list.isEmpty()) {
            rows.add(createHeaderRow(CapsUtils.maybeUpperCaseText(context, context.getString(R.string.actors)), list, cardPresenter));
        }
        // endregion

        // region Creators Row
        list = new ArrayList<MediaItem>();

        // The list was replaced just above, so cast cards never reach this row; a null program
        // again leaves it empty.
        if (program != null) {
            for (CastMember member : program.getCrew()) {
                // Crew cards differ from cast cards only in the role line, which is the member's
                // own job text passed through StringUtils.capitalize instead of a fixed string.
                list.add(new ActorItem(member.name, StringUtils.capitalize(member.job), member.description, member.photoUrl));
            }
        }

        // One sample creator is added, under the same empty-list and two-flag rule as the demo
        // cast.
        if (AppConfig.isDemoModeEnabled() && list.isEmpty() && AppConfig.isDemoDataEnabled()) {
            list.add(new ActorItem("Michael Hirst", "Продюсер", "Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере. Еам бруте идяуе ерудити цу, яуас нумяуам цоммуне цум те, яуо но аппетере цонсететур. Иус пробатус цонсулату темпорибус еи. Лорем ипсум долор сит амет, нам еиус долор ин, сеа вереар елигенди цотидиеяуе ид. Дицант аццумсан пер ад. Меа цу иллуд ерипуит тациматес, яуас тамяуам елояуентиам ид еос. Яуис инструцтиор ут при, про долор фацилиси пертинах ат, яуас дицит иудицо яуи еа. Молестие абхорреант про ут, долоре ноструд волуптариа ан сед, еа вим нулла легере.", "https://image.tmdb.org/t/p/w220_and_h330_bestv2/pV1GW5TiYgkjaXF4ZdRZHXwmh5W.jpg"));
        }

        // The row title comes from the creators string resource; an empty list drops the row.
        if (!list.isEmpty()) {
            rows.add(createHeaderRow(CapsUtils.maybeUpperCaseText(context, context.getString(R.string.creators)), list, cardPresenter));
        }
        // endregion

        // region Similar row
        if (AppConfig.isDemoModeEnabled() && AppConfig.isDemoDataEnabled()) {
            // A fresh list is needed here: adding to the creators list instead would put the
            // creator cards into the recommendations row too. With demo off, the variable keeps
            // the creators list, but nothing reads it afterwards.
            list = new ArrayList<MediaItem>();

            list.add(new ShowItem("Spartacus", "2010", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/zMkDaYWYGB5KAvgipshQMtxy7vF.jpg"));
            list.add(new ShowItem("Sons of Anarchy", "2008", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/t0Nc2OaIwc6SDdfwG0kM4Jvaj5Q.jpg"));
            list.add(new ShowItem("Homeland", "2018", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/8MJTGlizuWygPKE8Zh38mZSI2Fa.jpg"));
            list.add(new ShowItem("Black Sails", "2017", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/subOEoL9l6q03Qc4KktIvHpW632.jpg"));
            list.add(new ShowItem("Lost", "2004", "https://image.tmdb.org/t/p/w130_and_h195_bestv2/xUb57GiEwg6pJpU4F3e01PKRVlc.jpg"));

            // Recommendation cards carry a title, a year string and a poster URL; the row is a
            // plain ListRow with a literal header passed through CapsUtils.maybeUpperCaseText.
            rows.add(createListRow(CapsUtils.maybeUpperCaseText(context, "Рекомендации"), list, cardPresenter));
        }
        // endregion

        return rows;
    }

    /**
     * Returns null, not an empty row, when getStills is null or empty. The program itself must be
     * non-null, since getStills is called on it directly.
     */
    public static ListRow createScreenshotsRow(Context context, EpgProgram program, CardPresenter cardPresenter) {
        if (program.getStills() != null && !program.getStills().isEmpty()) {
            ArrayList<MediaItem> list = new ArrayList<MediaItem>();

            // Each still URL becomes one screenshot card with only its image set, in the order
            // getStills returns them.
            for (String string : program.getStills()) {
                list.add(new ScreenshotItem("", "", string));
            }

            // The title comes from the screenshots string resource, passed through CapsUtils like
            // every other header.
            return createListRow(CapsUtils.maybeUpperCaseText(context, context.getString(R.string.screenshots)), list, cardPresenter);
        }

        return null;
    }

    /**
     * Builds a tag row only when collectTags returns more than its leading tag. collectTags
     * already returns an empty list when that tag would stand alone, so the size check also covers
     * empty input; otherwise null is returned.
     */
    public static BrowseRow createTagsRow(Context context, EpgProgram program, CardPresenter cardPresenter) {
        ArrayList<MediaItem> list = collectTags(context, program);

        if (list.size() > 1) {
            return createHeaderRow(CapsUtils.maybeUpperCaseText(context, context.getString(R.string.tags)), list, cardPresenter);
        }

        return null;
    }

    /**
     * Each link must contain "//", because the part after the first "//" is indexed directly, and
     * getLinks must be non-null. Returns null when there are no links.
     */
    public static BrowseRow createUrlsRow(Context context, EpgProgram program, CardPresenter cardPresenter) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();

        // Links are handled in the order getLinks returns them, one card each, so a repeated link
        // gives a repeated card.
        for (String string : program.getLinks()) {
            // display name is the first host label, the logo is looked up by host
            String name = string.split("//")[1].replace("www.", "");
            if (name.contains(".")) {
                name = name.split("\\.")[0];
            }
            String url = string.split("//")[1] + "//";
            if (url.contains("/")) {
                url = url.split("/")[0];
            }
            // The card gets the capitalized name, a logo image URL built from the host with size
            // 100 as a query parameter, and the full original link as its third value.
            list.add(new UrlItem(StringUtils.capitalize(name), "http://logo.clearbit.com/" + url + "?size=100", string));
        }

        if (list.size() > 0) {
            return createHeaderRow(CapsUtils.maybeUpperCaseText(context, context.getString(R.string.urls)), list, cardPresenter);
        }

        return null;
    }

    /**
     * Public counterpart of createHeaderRow that produces a plain ListRow. A null items list
     * yields a row with an empty adapter rather than an error, and items keep their list order.
     */
    public static ListRow createListRow(String title, List<MediaItem> items, CardPresenter cardPresenter) {
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenter);

        if (items != null) {
            for (MediaItem item : items) {
                rowAdapter.add(item);
            }
        }

        return new ListRow(new HeaderItem(title), rowAdapter);
    }

    /**
     * Rows are added in the order tags, links, screenshots, each only if its builder returned
     * non-null. When none qualifies the method returns null rather than an empty list, so callers
     * must check for null. The program must be non-null, because the link and still builders
     * dereference it.
     */
    public static ArrayList<ListRow> buildInfoRows(Context context, EpgProgram program, CardPresenter cardPresenter) {
        ArrayList<ListRow> rows = new ArrayList<ListRow>();
        // row is typed BrowseRow and reused for the tag and link results. The screenshots row
        // needs its own ListRow variable, because createScreenshotsRow returns the broader type.
        BrowseRow row = null;

        row = createTagsRow(context, program, cardPresenter);
        if (row != null) {
            rows.add(row);
        }
        row = createUrlsRow(context, program, cardPresenter);
        if (row != null) {
            rows.add(row);
        }
        ListRow screenshotsRow = createScreenshotsRow(context, program, cardPresenter);
        if (screenshotsRow != null) {
            rows.add(screenshotsRow);
        }

        if (rows.size() <= 0) {
            return null;
        }

        return rows;
    }

    /**
     * Builds the tag cards in this order: one leading tag from R.string.tags_all, then one per
     * genre, one per producer and one per main image. If nothing beyond the leading tag would be
     * added, an empty list comes back instead, so callers never see that tag on its own.
     */
    public static ArrayList<MediaItem> collectTags(Context context, EpgProgram program) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();

        // The && terms bind before the ||. The method therefore returns early when context or
        // program is null, or when producers, main images and genres are all null; one non-null
        // source is enough to go on.
        if (context == null || program == null || program.getProducers() == null && program.getMainImages() == null && program.getGenres() == null) {
            return items;
        }

        // This tag is always at index zero. createTagsRow's size > 1 test and the check at the end
        // of this method both treat a list holding only this tag as empty.
        items.add(new TagItem(context.getString(R.string.tags_all), R.drawable.ic_tag));

        // Genres get the category icon and TagKind.CATEGORY, and their text is used as stored,
        // without trimming.
        if (program.getGenres() != null && !program.getGenres().isEmpty()) {
            for (String genre : program.getGenres()) {
                items.add(new TagItem(genre, R.drawable.ic_category, TagKind.CATEGORY));
            }
        }

        // Producers are trimmed, get a null icon and are marked TagKind.GENRE.
        if (program.getProducers() != null && !program.getProducers().isEmpty()) {
            for (String producer : program.getProducers()) {
                items.add(new TagItem(producer.trim(), null, TagItem.TagKind.GENRE));
            }
        }

        // Main image strings are trimmed and passed to the one-argument TagItem constructor, so
        // their kind and icon are whatever that constructor sets.
        if (program.getMainImages() != null && !program.getMainImages().isEmpty()) {
            for (String image : program.getMainImages()) {
                items.add(new TagItem(image.trim()));
            }
        }

        // Worked case: a program with non-null but empty genre, producer and image lists passes
        // the early check and gets only the leading tag. Here it receives an empty list instead of
        // that single tag.
        if (items.size() <= 1) {
            return new ArrayList<MediaItem>();
        }

        return items;
    }

    /**
     * Same copy loop as createListRow, but the adapter is wrapped in a BrowseRow. Because the
     * method is private, only the actors, creators, tags and links rows in this class use it.
     */
    private static BrowseRow createHeaderRow(String title, List<MediaItem> items, CardPresenter cardPresenter) {
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(cardPresenter);

        if (items != null) {
            for (MediaItem item : items) {
                rowAdapter.add(item);
            }
        }

        return new BrowseRow(new HeaderItem(title), rowAdapter);
    }

    /**
     * Returns a new list on each call holding the six sample reviews, in the order and with the
     * scores used in the demo review row of buildRows. Callers may change the returned list
     * without affecting that row.
     */
    public static ArrayList<ReviewItem> reviewSamples() {
        ArrayList<ReviewItem> list = new ArrayList<ReviewItem>();
        list.add(new UserReviewItem("Viewer101", "Скандинавская Санта-Барбара. Расскажу почему сериал Викинги оставил о себе двойственное впечатление-восторгов не вызвал,но и тапками закидывать не спешу..Любителям скандинавского типажа брутальных мужчин и женщин-амазонок--вэлком!!(скрины) Исторические сериалы-моя слабость! Средневековье так и манит своими тайнами,героями того времени,своей опасностью,своим миром.Они не такие как мы..Мир у них кровав,жесток,но справедлив.))) У меня уже есть подборка отзывов на неплохие исторические сериалы ,которые,не смотря на то что пересмотрены до ..." , 2 ));
        list.add(new UserReviewItem("Анна Иванова","Великолепный сериал!! Это не урок истории по древнему миру, это ФИЛЬМ! Фильм, который буквально заставил окунуться во тьму древних времен. Главное — не 100% схожесть костюмов, причесок, а атмосфера, которую передает фильм и ты буквально окунаешься в те времена, события, в ту мрачную эпоху, туда, где жизнь человеческая ничего не стоила и порой по времени равнялась жизни мотылька.", 5));
        list.add(new UserReviewItem("Critic42","Лучший сериал о Скандинавии с высоченным рейтингом....Да ладно, с чего вдруг ???", 1));
        list.add(new UserReviewItem("SomeViewer","Суровые викинги покоряют планету, а Один им в этом помогает!", 5));
        list.add(new UserReviewItem("Иван Петров","Не буду писать ни про историческую правду, ни про игру актеров. Впрочем. какое такое мастерство можно рассмотреть, если по сути главная героиня фильма -льющаяся рекой кровь. Всё замешано на крови — власть, любовь. честь, благосостояние, сама жизнь. От этого обилия кровавых сцен начинает тошнить довольно скоро", 4));
        list.add(new UserReviewItem("Пётр Сидоров","Согласен с предыдущим рецензентом. снято красиво, актеры неплохие, но какая же муть в сценарии. Треш, угар и псевдоисторичность. Одно строительство дракара новой конструкции в глуши чего стоит. при этом дракар тогда баснословно дорог и трудоемок. 1 человек строил его наверное лет 10", 4));
        return list;
    }
}
