/*
 * Builds grouped social-network links for programmes, but only for one app name. Each Section is
 * one programme and holds one to three Link entries. The entries share a label but point to
 * different networks, each with that network's icon. Any other app name gets no sections at all.
 */
package mobi.caltetra.radiocore.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.models.Link;
import mobi.caltetra.radiocore.models.Section;

public class RubricsDAO
{
    public static List<Section> getLinks(Context ctx) {

        List<Section> sections;

        // Uses the same exact app-name match as LinksDAO, inverted, so a non-matching name takes
        // the empty branch.
        if(!ctx.getString(R.string.app_name).equals("Радио России"))
        {
            // This empty list is immutable and callers must not add to it, while the other branch
            // returns a mutable ArrayList.
            sections = Collections.emptyList();
        } else  {

            // The order of the adds below is the order callers receive: five groups holding 1, 2,
            // 2, 1 and 3 links, nine in all.
            sections = new ArrayList<>();

            // Группа 1
            Section section = new Section();
            section.add(new Link("Взлетная полоса", "https://www.facebook.com/groups/programone/",
                    ctx.getResources().getDrawable(R.drawable.ic_facebook)));
            // section is then reassigned to a new object, so sections already added are not
            // changed later.
            sections.add(section);

            // Группа 2
            section = new Section();
            section.add(new Link("Разное время", "https://vk.com/program_two",
                    ctx.getResources().getDrawable(R.drawable.ic_vk)));
            section.add(new Link("Разное время", "https://www.facebook.com/programtwo",
                    ctx.getResources().getDrawable(R.drawable.ic_facebook)));
            sections.add(section);

            // Группа 3
            section = new Section();
            section.add(new Link("В море - значит дома", "https://vk.com/program_three",
                    ctx.getResources().getDrawable(R.drawable.ic_vk)));
            section.add(new Link("В море - значит дома", "https://www.facebook.com/ProgramThree/?pnref=story",
                    ctx.getResources().getDrawable(R.drawable.ic_facebook)));
            sections.add(section);

            // Группа 4
            section = new Section();
            section.add(new Link("Посоветуйте, доктор!", "https://vk.com/program_four",
                    ctx.getResources().getDrawable(R.drawable.ic_vk)));
            sections.add(section);

            // Группа 5
            section = new Section();
            section.add(new Link("Детский вопрос", "https://vk.com/program_five",
                    ctx.getResources().getDrawable(R.drawable.ic_vk)));
            section.add(new Link("Детский вопрос", "https://www.facebook.com/ProgramFive",
                    ctx.getResources().getDrawable(R.drawable.ic_facebook)));
            section.add(new Link("Детский вопрос", "https://ok.ru/programfive",
                    ctx.getResources().getDrawable(R.drawable.ic_ok)));
            sections.add(section);
        }

        return sections;
    }
}
